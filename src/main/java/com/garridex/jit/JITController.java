/*
 * Shows just-in-time hint messages. Each JITEvent counts how often a keyed action happens and owns
 * JITMessages that are shown once that count reaches their threshold. The constructor hands one
 * private SharedPreferences file to every event and message, so counts and shown-flags survive
 * restarts and are shared by every controller. Callers check handlesEvent, call track to raise a
 * count, then call enter to show any due messages. Showing a message starts an activity with an
 * intent and logs an analytics event. None of this runs unless Utils.isInDemoMode returned true at
 * construction.
 */
package com.garridex.jit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garridex.et.Analytics;
import com.garridex.util.Utils;

import java.util.HashMap;
import java.util.Set;

public class JITController {

    /**
     * Action of the intent that starts the display activity; the public keys below name the extras
     * that intent carries.
     */
    private static final String JIT_DISPLAY                             = "com.garridex.jit.DISPLAY";
    public static final String JIT_EVENT_KEY_NAME                       = "com.garridex.jit.KEY_NAME";
    public static final String JIT_EVENT_MESSAGE                        = "com.garridex.jit.KEY_MESSAGE";
    public static final String JIT_EVENT_POINTER_LOCATION_XY_LANDSCAPE  = "com.garridex.jit.POINTER_LOCATION_XY_LANDSCAPE";
    public static final String JIT_EVENT_POINTER_LOCATION_XY_PORTRAIT   = "com.garridex.jit.POINTER_LOCATION_XY_PORTRAIT";
    public static final String JIT_EVENT_POINTER_POSITION_IN_PORTRAIT   = "com.garridex.jit.POINTER_POSITION_IN_PORTRAIT";
    public static final String JIT_EVENT_POINTER_ALIGN_IN_PORTRAIT      = "com.garridex.jit.POINTER_ALIGN_IN_PORTRAIT";
    public static final String JIT_EVENT_POINTER_POSITION_IN_LANDSCAPE  = "com.garridex.jit.POINTER_POSITION_IN_LANDSCAPE";
    public static final String JIT_EVENT_POINTER_ALIGN_IN_LANDSCAPE     = "com.garridex.jit.POINTER_ALIGN_IN_LANDSCAPE";
    public static final String JIT_EVENT_HIDE_POINTER                   = "com.garridex.jit.HIDE_POINTER";
    /**
     * Broadcast by clearAll so that any open display can close.
     */
    public static final String JIT_ACTION_CLOSE                         = "com.garridex.jit.action.CLOSE";
    /**
     * Broadcast with the event key just before the display activity is started.
     */
    public static final String JIT_ACTION_STARTED                       = "com.garridex.jit.action.STARTED";

    private static final String DEVICE_NORMAL_MODE = "Normal";
    private static final String DEVICE_DEMO_MODE = "DemoMode";
    private static final String LOG_TAG = "JIT:";
    private static final String PREF_KEY = "com.garridex.jit.JITController";

    private SharedPreferences mSharedPref;
    private HashMap<String, JITEvent> mEventList;
    /**
     * Fixed at construction, so a later change of device mode has no effect on this instance.
     */
    private final boolean mEnabled;

    /**
     * Every event in list must be non-null and return a non-null message array, or the wiring loop
     * throws. The map is kept by reference, not copied.
     */
    public JITController(Context cx, HashMap<String, JITEvent> list) {
        mEnabled = Utils.isInDemoMode(cx.getContentResolver());
        mEventList = list;
        mSharedPref = getJITSharedPreferences(cx);
        Set<String> keyList = list.keySet();
        for (String key : keyList) {
            JITEvent jitEvent = list.get(key);
            jitEvent.setSharedPreferences(mSharedPref);
            JITMessage[] messageList = jitEvent.getMessageList();
            for (JITMessage jitMessage: messageList) {
                jitMessage.setSharedPreference(mSharedPref);
            }
        }
    }

    /**
     * Precondition: key must be in the map. An unknown key yields null and a NullPointerException,
     * so callers guard with handlesEvent.
     */
    public void track(String key) {
        if (mEnabled) {
            JITEvent jitEvent = mEventList.get(key);
            jitEvent.incrementCount();
        }
    }

    public void enter(String key, Context cx) {
        if (mEnabled) {
            JITEvent jitEvent = mEventList.get(key);
            JITMessage[] jitMessageList = jitEvent.getMessageList();

            for (JITMessage jitMessage : jitMessageList) {
                // Example: with a count of 3, a message needing 3 that has not been shown is
                // displayed, while one needing 5 waits. Several messages can be shown in one call.
                if (jitMessage.isDisplayNeeded() && jitEvent.getEventCount() >= jitMessage.eventCountNeeded()) {
                    showMessage(cx, jitEvent, jitMessage);
                }
            }
            // Depended messages are retired on every enter, whether or not anything was shown.
            // After that they never appear again until clearAll wipes the preferences.
            JITMessage[] dependedJITMessages = jitEvent.getDependedMessage();
            for (JITMessage message: dependedJITMessages) {
                message.updateDisplayNeeded(false);
            }
        }
    }

    public boolean handlesEvent(String key) {
        return !mEnabled ? false : mEventList.containsKey(key);
    }

    private void showMessage(Context context, JITEvent jitEvent, JITMessage jitMessage) {
        if (mEnabled == false) {
            return;
        }
        // The flag is cleared before launching, so the message is not retried even if no activity
        // handles the intent.
        jitMessage.updateDisplayNeeded(false);
        Intent intent = new Intent(JIT_DISPLAY);
        intent.putExtra(JIT_EVENT_KEY_NAME, jitMessage.getKey());
        intent.putExtra(JIT_EVENT_MESSAGE, context.getString(jitMessage.getMessageResId()));
        intent.putExtra(JIT_EVENT_POINTER_LOCATION_XY_LANDSCAPE, jitMessage.getXyCoords(true));
        intent.putExtra(JIT_EVENT_POINTER_LOCATION_XY_PORTRAIT, jitMessage.getXyCoords(false));
        intent.putExtra(JIT_EVENT_POINTER_POSITION_IN_PORTRAIT, jitMessage.getPointerSideInPortrait());
        intent.putExtra(JIT_EVENT_POINTER_ALIGN_IN_PORTRAIT, jitMessage.getPointerAlignInPortrait());
        intent.putExtra(JIT_EVENT_POINTER_POSITION_IN_LANDSCAPE, jitMessage.getPointerSideInLandscape());
        intent.putExtra(JIT_EVENT_POINTER_ALIGN_IN_LANDSCAPE, jitMessage.getPointerAlignInLandscape());
        intent.putExtra(JIT_EVENT_HIDE_POINTER, jitMessage.shouldPointerBeHidden());

        try {
            // This carries the event key, not the message key. It goes out before startActivity,
            // so it has already been sent if the launch fails.
            Intent startedIntent = new Intent(JIT_ACTION_STARTED);
            startedIntent.putExtra(JIT_EVENT_KEY_NAME, jitEvent.getKey());
            context.sendBroadcast(startedIntent);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Could not find jit activity to display message: " + jitMessage.getKey(), e);
        }

        // Analytics runs even when the activity could not be found.
        trackAnalytics(context, jitMessage.getAnalyticsEvent());
    }

    private void trackAnalytics(Context context, String event) {
        // A null or empty event name skips analytics. The integer attribute map is always sent
        // empty.
        if (!TextUtils.isEmpty(event)) {
            HashMap<String, Integer> intAttributes = new HashMap<String, Integer>();
            HashMap<String, String> strAttributes = new HashMap<String, String>();
            strAttributes.put("DeviceMode", Utils.isInDemoMode(context.getContentResolver()) ? DEVICE_DEMO_MODE : DEVICE_NORMAL_MODE);
            Analytics.trackGenericEvent(context, event, strAttributes, intAttributes);
        }
    }

    /**
     * Closes any open display first, then wipes every count and shown-flag. commit writes
     * synchronously, unlike the apply calls elsewhere.
     */
    public static void clearAll(Context context) {
        broadcastJITCloseIntent(context);
        SharedPreferences sharedPref = getJITSharedPreferences(context);
        sharedPref.edit().clear().commit();
        Log.i(LOG_TAG, "Cleared all the JIT messages from the Shared Preferences.");
    }

    private static SharedPreferences getJITSharedPreferences(final Context context) {
        // Uses the application context, so every caller gets the same preferences file whatever
        // context it passes.
        return context.getApplicationContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    private static void broadcastJITCloseIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(JIT_ACTION_CLOSE);
        context.sendBroadcast(intent);
    }
}
