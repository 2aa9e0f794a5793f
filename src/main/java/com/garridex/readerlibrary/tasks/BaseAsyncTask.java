package com.garridex.readerlibrary.tasks;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask that runs on the thread pool executor on Honeycomb and later,
 * and falls back to the default execute on older versions.
 *
 */
public abstract class BaseAsyncTask <Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
    @Deprecated
    public final void execute() {
    	Params[] params = null;
    	submit(params);
    }
    
    public final synchronized void submit(Params... params) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		doHoneycombExecute(params);
    	}
    	else {
    		super.execute(params);
    	}
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final void doHoneycombExecute(Params... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
	
}
