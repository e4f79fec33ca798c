/*
 * Displays the static assertionText in a scrollable TextView inside a bare LinearLayout and
 * declines search requests.
 */
package com.zaldelix.zframework;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZAssertActivity extends Activity {
	/**
	 * Read only in onCreate, so it must be set before the activity starts; later changes do not
	 * update a screen already shown.
	 */
	public static String assertionText = "";;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams fillAll = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(this);
		setContentView(ll);
		TextView tv = new TextView(this);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv.setText(assertionText);
		ll.addView(tv, fillAll);
	}

	// refuse on search
	public boolean onSearchRequested() {
		return false;
	}
}
