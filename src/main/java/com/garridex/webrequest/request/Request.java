/*
 * Base for every request: it holds the target URL, a request type name and two string maps, header
 * and body, which subclasses fill through putHeader and putBody. getRequestContent passes the
 * type, header and body to a ContentGenerator and returns its text unchanged, so the output format
 * is up to the generator.
 */
package com.garridex.webrequest.request;

import android.util.Log;

import com.garridex.webrequest.sender.ContentGenerator;

import java.util.HashMap;

public class Request {
    
    // Tags
    private static final String TAG = "Request";

    /**
     * Fixed at false, so the content log line in getRequestContent never runs.
     */
    private static final Boolean DEBUG = false;

    private String mRequestUrl;

    private HashMap<String, String> mHeader;

    private HashMap<String, String> mBody;

    private String mRequestType;

    public Request(String requestType) {
        mRequestUrl = "https://mobile.bookstore.example/MobileRequest.ashx";
        mHeader = new HashMap<String, String>();
        mBody = new HashMap<String, String>();
        mRequestType = requestType;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public String getRequestContent(ContentGenerator generator) {
        String content = generator.generate(getRequestType(), mHeader, mBody);
        if (DEBUG) {
            Log.d(TAG, "content is " + content);
        }
        return content;
    }

    /**
     * Skips the entry when the key or value is null, unlike putBody, which stores null values.
     * Both replace an earlier value stored under the same key.
     */
    void putHeader(String key, String value) {
        if (key != null && value != null) {
            mHeader.put(key, value);
        }
    }

    void putBody(String key, String value) {
        mBody.put(key, value);
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }
    
    public void setRequestUrl(String url) {
        mRequestUrl = url;
    }

}
