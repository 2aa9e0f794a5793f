package com.garridex.readerlibrary.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extremely simple implementation of a thread pool intended for executing
 * background tasks.  As implemented, tasks do not run under any particular
 * priority and order of completion is undefined.
 *
 */
public class BackgroundTaskPool {

	private static BackgroundTaskPool instance;
	
	public static synchronized BackgroundTaskPool getSharedInstance() {
		if (instance == null) {
			instance = new BackgroundTaskPool(MAX_THREADS);
		}
		return instance;
	}
	
	private static final int MAX_THREADS = 20;
	private ExecutorService executor;
	private Handler handler;
	
	/**
	 * Constructs a thread pool with the given number of threads.  Must be
	 * called on the UI thread.
	 * 
	 * @param maxThreads
	 */
	public BackgroundTaskPool(int maxThreads) {
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			// need to ensure that all post operations for onPostExecute
			// are all run on the same queue
			throw new IllegalThreadStateException("Cannot instantiate " +
					"BackgroundTaskPool on non-main thread.");
		}
		executor = Executors.newFixedThreadPool(maxThreads);
		handler = new Handler();
	}
	
	/**
	 * Submits a new task to the thread pool for execution.
	 * 
	 * @param task
	 */
	public <T> void submit(final BackgroundTask<T> task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final T result = task.doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						task.onPostExecute(result);
					}
				});
			}
		});
	}
	
	@Override
	protected void finalize() throws Throwable {
		// clear thread pool to allow thread to shutdown
		executor.shutdown();
		super.finalize();
	}
	
	public static abstract class BackgroundTask<T> {
		protected abstract T doInBackground();
		protected void onPostExecute(T result) { /* no op */ }
	}
	
}
