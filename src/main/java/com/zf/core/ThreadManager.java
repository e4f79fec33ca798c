package com.zf.core;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;
import com.zf3.core.ZLog;

/** Class to wrap specific thread operations */
public class ThreadManager implements IThreadManager {

	/** Registers a thread manager instance with the service locator */
	public static void init(){
		ServiceLocator.instance().set(IThreadManager.class, new ThreadManager());
	}

	@Override
	public void runOnUIThread(Runnable operation) {
		// sends the operation to the main thread
		new Handler(Looper.getMainLooper()).post(operation);
	}

	@Override
	public void runOnGLThread(Runnable operation) {
		// grab the instance of the GL view, and queue up the runnable
		GLSurfaceView view = ServiceLocator.instance().get(GLSurfaceView.class);
		if(view != null){
			// Needs a GLSurfaceView registered under its exact class; otherwise the operation is
			// dropped after logging, never run or retried.
			view.queueEvent(operation);
		}else{
			ZLog.error("ThreadManager", "Failed to run operation on the GL thread.");
		}
	}
	
}
