/*
 * Collects string attributes and integer metrics for one named event and sends them through
 * Analytics.trackGenericEvent. The add methods return the builder for chaining, and a repeated key
 * replaces the earlier value.
 */
package com.garridex.et;

import android.content.Context;

import java.util.HashMap;

public class AnalyticsGenericEventBuilder {

    private String mAction;
    private Context mContext;

    // Analytics Event Attributes
    HashMap<String, Integer> mMetrics = new HashMap<String, Integer>();
    HashMap<String, String> mAttributes = new HashMap<String, String>();

    public AnalyticsGenericEventBuilder(Context context, String action) {
        mContext = context;
        mAction = action;
    }


    public AnalyticsGenericEventBuilder addMetric(String key, int value) {
        mMetrics.put(key, value);
        return this;
    }

    public AnalyticsGenericEventBuilder addAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    /**
     * May be called more than once; each call sends the maps' current contents.
     */
    public void track() {
        Analytics.trackGenericEvent(mContext, mAction, mAttributes, mMetrics);
    }
}
