/*
 * Holds one tracked event: its key, the messages it can trigger, the messages it retires, and an
 * occurrence count saved in shared preferences under its key.
 */
package com.garridex.jit;

import android.content.SharedPreferences;

public class JITEvent {

    private String mKey;
    private JITMessage[] mList;
    private JITMessage[] mDependedJITMessage;
    private SharedPreferences mSharedPref;

    public JITEvent(String key, JITMessage[] list, JITMessage[] dependedMessage) {
        this.mKey = key;
        this.mList = list;
        mDependedJITMessage = dependedMessage;
    }

    protected void setSharedPreferences(SharedPreferences sharedPref) {
        mSharedPref = sharedPref;
    }

    public String getKey() {
        return mKey;
    }

    protected JITMessage[] getMessageList() {
        return mList;
    }

    /**
     * Reads, adds one and writes back. apply updates the in-memory value at once, so the next
     * getEventCount sees it. setSharedPreferences must have run first.
     */
    protected void incrementCount() {
        int count = getEventCount();
        ++count;

        final SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(mKey, count);
        editor.apply();
    }

    protected int getEventCount() {
        // An event that was never counted reads as 0.
        return mSharedPref.getInt(mKey, 0);
    }

    public JITMessage[] getDependedMessage() {
        return mDependedJITMessage;
    }

}
