package com.zaldelix.zframework.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZUtils {
	/**
	 * A pool of the given number of threads working off one unbounded queue in order; idle threads
	 * end after keepAliveSeconds and are started again by the next task.
	 */
	public static ThreadPoolExecutor executor(int threads, long keepAliveSeconds) {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, keepAliveSeconds,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
