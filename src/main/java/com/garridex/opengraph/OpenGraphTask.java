/*
 * Runs OpenGraphParser.getDataForURL on a background thread for the URL given at construction, so
 * the page download stays off the main thread; the result may be null.
 */
package com.garridex.opengraph;

import android.os.AsyncTask;

import com.garridex.pinning.types.OpenGraphResult;

/**
 * Async Task which calls the OpenGraphParser getDataForURL method
 */
public class OpenGraphTask extends AsyncTask<Void, Void, OpenGraphResult> {

    private String mUrl;

    public OpenGraphTask(String url) {
        super();

        mUrl = url;
    }

    @Override
    protected OpenGraphResult doInBackground(Void... params) {

        OpenGraphParser parser = new OpenGraphParser();
        OpenGraphResult opengraph = parser.getDataForURL(mUrl);

        return opengraph;
    }
}
