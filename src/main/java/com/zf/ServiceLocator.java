package com.zf;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/** Class that stores other "singletons" in an organized and centralized fashion */
public class ServiceLocator {
	
	// the instance of this class
	private static final ServiceLocator m_instance = new ServiceLocator();
	
	// a map of instances, it starts empty and is filled up on the fly
	private final Map<Class, Object> m_instances;
	
	// the current activity
	private Activity m_activity;
	
	// the global application context
	private Context m_globalContext;
	
	/** Private constructor, singleton */
	private ServiceLocator(){
		m_instances = new HashMap<Class, Object>();
		
		m_activity = null;
		m_globalContext = null;
	}
	
	/** Static singleton accessor */
	public static ServiceLocator instance(){
		// Created eagerly at class load, so every caller shares one store.
		return m_instance;
	}

	/** The names other callers use for the same members */
	public static ServiceLocator getInstance(){ return m_instance; }
	public EventBus eventBus(){ return getEventBus(); }
	public Activity activity(){ return m_activity; }
	public Context getContext(){ return m_globalContext; }
	public Context context(){ return m_globalContext; }
	public void registerActivity(Activity activity){ setActivity(activity); }
	public void registerContext(Context context){ setGlobalContext(context); }
	public <T> void register(T obj){ set(obj); }
	public <T> void track(T obj){ set(obj); }
	public <T> void register(Class<T> clazz, T obj){ set(clazz, obj); }
	public <T> void put(Class<T> clazz, T obj){ set(clazz, obj); }
	public <T> void setService(Class<T> clazz, T obj){ set(clazz, obj); }
	public <T> T getService(Class<T> clazz){ return get(clazz); }
	public void clear(){ cleanup(); }
	
	/** Convenience getter of the event bus singleton */
	public EventBus getEventBus(){
		return EventBus.getDefault();
	}
	
	/** Convenience getter for the activity */
	public Activity getActivity(){
		return m_activity;
	}
	
	/** Convenience getter for the global application context */
	public Context getGlobalContext(){
		return m_globalContext;
	}
	
	/** Convenience setter for the activity */
	public void setActivity(Activity activity){
		m_activity = activity;
		
		// if our global context is null and the activity isn't, set that as well
		if(m_globalContext == null && activity != null){
			// Only the first non-null activity fills the context, and the application context
			// outlives it, so later activities never replace it.
			m_globalContext = activity.getApplicationContext();
		}
	}
	
	/** Convenience setter for the global application context */
	public void setGlobalContext(Context context){
		m_globalContext = context;
	}
	
	/** Public getter for the instance */
	public <T> T get(Class<T> clazz){
		// Lookup is by exact key, so an object stored via set(obj) is found only by its concrete
		// class, not by an interface or superclass.
		return clazz.cast(m_instances.get(clazz));
	}
	
	/** Public setter for the instance, essentially a "put" */
	public <T> void set(T obj){
		// add this object to the mapping
		m_instances.put(obj.getClass(), obj);
	}
	
	/** Public setter for the instance under the given class, essentially a "put" */
	public <T> void set(Class<T> clazz, T obj){
		if(clazz != null){
			// A null class is ignored rather than stored, but a null obj is stored and later
			// returned as null.
			m_instances.put(clazz, obj);
		}
	}
	
	/** Clears all instances and references */
	public void cleanup(){
		// clear out the entire store and get rid of all references to other things
		m_instances.clear();
		// Dropping the activity and context here lets them be garbage collected once the store is
		// cleared.
		m_activity = null;
		m_globalContext = null;
	}
	
}
