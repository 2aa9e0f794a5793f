/*
 * Describes one hint: its text resource, the event count that triggers it, pointer coordinates and
 * placement for each orientation, and an analytics event name. Its only changing state is a
 * shown-flag kept in shared preferences under its key. That store must be injected through
 * setSharedPreference before the flag is read or written.
 */
package com.garridex.jit;

import android.content.SharedPreferences;

public class JITMessage {

    private String mKey;
    private String mAnalyticsEvent;
    private int mMessageResId;
    private int mEventCountNeeded;
    private int[] mXYCoordsPortrait;
    private int[] mXYCoordsLandscape;
    private int mPointerAlignInPortrait;
    private int mPointerSideInPortrait;
    private int mPointerAlignInLandscape;
    private int mPointerSideInLandscape;
    private SharedPreferences mSharedPref;
    private boolean mShouldPointerBeHidden;


    /**
     * Reuses the portrait align and side for landscape. The full constructor takes both aligns
     * before both sides, which is why each value is passed twice in a row.
     */
    public JITMessage(String key, int messageResId, String analyticsEvent, int eventCountNeeded, int[] xyCoordsLandscape, int[] xyCoordsPortrait,
                      int alignInPortrait, int pointerSideInPortrait, boolean shouldPointerBeHidden) {
        this(key, messageResId, analyticsEvent, eventCountNeeded, xyCoordsLandscape, xyCoordsPortrait, alignInPortrait, alignInPortrait, pointerSideInPortrait, pointerSideInPortrait, shouldPointerBeHidden);
    }


    public JITMessage(String key, int messageResId, String analyticsEvent, int eventCountNeeded, int[] xyCoordsLandscape, int[] xyCoordsPortrait,
                      int alignInPortrait, int pointerSideInPortrait) {
        // Same as the constructor above, with the pointer left visible.
        this(key, messageResId, analyticsEvent, eventCountNeeded, xyCoordsLandscape, xyCoordsPortrait, alignInPortrait, alignInPortrait, pointerSideInPortrait, pointerSideInPortrait, false);
    }

    /**
     * The coordinate arrays are stored by reference, landscape first in the parameter list, and
     * nothing checks their length or null.
     */
    public JITMessage(String key, int messageResId, String analyticsEvent, int eventCountNeeded, int[] xyCoordsLandscape,
                      int[] xyCoordsPortrait, int pointerAlignInPortrait, int pointerAlignInLandscape,
                      int pointerSideInPortrait, int pointerSideInLandscape, boolean shouldPointerBeHidden) {
        this.mKey = key;
        this.mMessageResId = messageResId;
        this.mEventCountNeeded = eventCountNeeded;
        this.mXYCoordsLandscape = xyCoordsLandscape;
        this.mXYCoordsPortrait = xyCoordsPortrait;
        this.mPointerAlignInPortrait = pointerAlignInPortrait;
        this.mPointerSideInPortrait = pointerSideInPortrait;
        this.mPointerAlignInLandscape = pointerAlignInLandscape;
        this.mPointerSideInLandscape = pointerSideInLandscape;
        this.mAnalyticsEvent = analyticsEvent;
        this.mShouldPointerBeHidden = shouldPointerBeHidden;
    }

    public void setSharedPreference(SharedPreferences sharedPref) {
        mSharedPref = sharedPref;
    }

    public String getKey() {
        return mKey;
    }

    public int getMessageResId() {
        return mMessageResId;
    }

    public String getAnalyticsEvent() {
        return mAnalyticsEvent;
    }

    /**
     * apply writes to disk later but updates memory at once, so isDisplayNeeded sees the new value
     * immediately.
     */
    protected void updateDisplayNeeded(final boolean isDisplayedNeeded) {
        final SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(mKey, isDisplayedNeeded);
        editor.apply();
    }

    protected boolean isDisplayNeeded() {
        // A message with no stored flag counts as not yet shown. It therefore reads true until
        // updateDisplayNeeded(false) is called, and again after clearAll.
        return mSharedPref.getBoolean(mKey, true);
    }

    protected int eventCountNeeded() {
        return mEventCountNeeded;
    }

    public int[] getXyCoords(final boolean isLandscape) {
        // Returns the stored array itself, so a caller that changes it also changes this message.
        return isLandscape ? mXYCoordsLandscape : mXYCoordsPortrait;
    }

    public int getPointerAlignInPortrait() {
        return mPointerAlignInPortrait;
    }

    public int getPointerSideInPortrait() {
        return mPointerSideInPortrait;
    }

    public int getPointerAlignInLandscape() {
        return mPointerAlignInLandscape;
    }

    public int getPointerSideInLandscape() {
        return mPointerSideInLandscape;
    }

    public boolean shouldPointerBeHidden() {
        return mShouldPointerBeHidden;
    }
}
