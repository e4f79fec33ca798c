/*
 * Shows a caller-supplied view inside a shared RelativeLayout at a set position and size, using a
 * private LinearLayout as a wrapper that is attached to and detached from that layout. Every view
 * change is posted to the activity's UI thread. The setters store their values at once, but they
 * only push them to the layout while the wrapper is attached. show attaches the wrapper and
 * inserts the current view. hide detaches the wrapper and empties it, yet keeps the view
 * reference, so a later show puts the same view back.
 */
package com.ixvotix.core;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zf.ServiceLocator;

public class JavaViewElement 
{
	private final static String TAG = "JavaViewElement";
	
	private int m_width;
	private int m_height;
	private int m_x;
	private int m_y;
	
	private Activity m_activity = null;
	private RelativeLayout m_layout = null;
	
	private LinearLayout m_dummyLayout = null;
	private View m_view = null;
	
	public JavaViewElement()
	{
		m_activity = ServiceLocator.instance().activity();
		m_layout = ServiceLocator.instance().get(RelativeLayout.class);
		m_dummyLayout = new LinearLayout(m_activity);
	}
	
	public void show()
	{
		if(m_dummyLayout!=null)
		{
			m_activity.runOnUiThread(new Runnable()
			{				
				@Override
				public void run() 
				{
					// Attaching only when the wrapper has no parent makes repeated show calls
					// harmless, because Android refuses to add a child that already has a parent.
					if(m_dummyLayout.getParent()==null) 
					{
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_width, m_height);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// The margins offset the wrapper from the parent's top-left corner, so
						// setPos(100, 50) places it 100 pixels right and 50 down.
						params.setMargins(m_x, m_y, 0, 0);
						params.alignWithParent = true;
						m_layout.addView(m_dummyLayout, params);
						m_dummyLayout.setVisibility(View.VISIBLE);
						
						showView();
					}
				}
			});
		}		
	}
	
	public void hide()
	{
		m_activity.runOnUiThread(new Runnable()
		{				
			@Override
			public void run() 
			{
				if(m_dummyLayout!=null) 
				{	    		
					if(m_layout!=null && m_dummyLayout.getParent()==m_layout)
						m_layout.removeView(m_dummyLayout);
					
		    		m_dummyLayout.setVisibility(View.INVISIBLE);
		    		// Clearing the wrapper detaches the view, while m_view keeps the reference for
		    		// the next show.
		    		m_dummyLayout.removeAllViews();
				}
			}
		});
	}
	
	public void setPos(final int x, final int y)
	{
		// The values are stored even while hidden so that show uses them later; the runnable reads
		// the fields when it runs, so the latest call wins if several are queued.
		m_x = x;
		m_y = y;
		
		if(m_dummyLayout!=null && m_layout!=null && m_dummyLayout.getParent()==m_layout)
		{
			m_activity.runOnUiThread(new Runnable()
			{				
				@Override
				public void run() 
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_dummyLayout.getLayoutParams();
		        	if(layoutParams!=null)
		        	{
						layoutParams.setMargins(m_x, m_y, 0, 0);
						m_dummyLayout.setLayoutParams(layoutParams);
					}
				}
			});
		}
	}
	
	public void setSize(final int w, final int h)
	{
		m_width = w;
		m_height = h;
		
		if(m_dummyLayout!=null && m_layout!=null && m_dummyLayout.getParent()==m_layout)
		{
			m_activity.runOnUiThread(new Runnable()
			{				
				@Override
				public void run() 
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_dummyLayout.getLayoutParams();
		        	if(layoutParams!=null)
		        	{
		        		layoutParams.width = m_width;
		        		layoutParams.height = m_height;
						m_dummyLayout.setLayoutParams(layoutParams);
		        	}
				}
			});
		}
	}
	
	public void setView(Object view)
	{
		// Arguments that are not Views are ignored and the previous view stays.
		if(view instanceof View)
		{
			m_view = (View) view;
			
			if(m_dummyLayout!=null && m_layout!=null && m_dummyLayout.getParent()==m_layout)
			{
				m_activity.runOnUiThread(new Runnable()
				{				
					@Override
					public void run() 
					{
						showView();
					}
				});
			}
		}
	}
	
	private void showView()
	{
		if(m_view==null) return;
		
		// Removing the old child keeps at most one view in the wrapper, and MATCH_PARENT makes
		// that view fill the wrapper's size.
		m_dummyLayout.removeAllViews();
		m_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		m_dummyLayout.addView(m_view);
	}
}
