/*
 * Sends analytics requests as explicit broadcasts to the EventReceiver component of the
 * com.garridex.et package. Each public method builds an intent through getTrackingIntent with one
 * action constant, adds its arguments under the EXTRA_ keys, and passes it to sendBroadcast. When
 * the caller runs as the system UID, the broadcast goes to the CURRENT_OR_SELF user handle, which
 * is looked up once by reflection and cached. Otherwise, or if that lookup fails, a plain
 * broadcast is sent.
 */
package com.garridex.et;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import java.util.HashMap;

public class Analytics {

    private final static String TAG = "com.garridex.et";

    /**
     * These action and extra names are the contract with the receiver, so each value must match
     * what the receiver reads.
     */
    static final String ACTION_TRACK_PAGEVIEW = "com.garridex.et.ACTION_TPV";
    static final String EXTRA_PAGEVIEW = "com.garridex.et.EXTRA_PV";

    static final String ACTION_TRACK_EVENT = "com.garridex.et.ACTION_TE";
    static final String EXTRA_EVENT_CATEGORY = "com.garridex.et.EXTRA_EC";
    static final String EXTRA_EVENT_ACTION = "com.garridex.et.EXTRA_EA";
    static final String EXTRA_EVENT_LABEL = "com.garridex.et.EXTRA_EL";
    static final String EXTRA_EVENT_VALUE = "com.garridex.et.EXTRA_EV";

    static final String ACTION_TRACK_GENERIC_EVENT = "com.garridex.et.ACTION_TGE";
    static final String EXTRA_ALL_ATTRIBUTES = "com.garridex.et.EXTRA_AA";
    static final String EXTRA_ALL_METRICS = "com.garridex.et.EXTRA_AM";
    static final String EXTRA_EVENT_NAME = "com.garridex.et.EXTRA_EN";

    static final String ACTION_SET_CUSTOM_VAR = "com.garridex.et.ACTION_SCV";
    static final String EXTRA_VARIABLE_INDEX = "com.garridex.et.EXTRA_VI";
    static final String EXTRA_VARIABLE_NAME = "com.garridex.et.EXTRA_VN";
    static final String EXTRA_VARIABLE_VALUE = "com.garridex.et.EXTRA_VV";
    static final String EXTRA_VARIABLE_SCOPE = "com.garridex.et.EXTRA_VS";

    /**
     * Cache for getCurrentOrSelfUser. It stays null if reflection fails, and the lookup is then
     * tried again on the next call.
     */
    private static UserHandle CURRENT_OR_SELF = null;

    /**
     * Indicates that the variable will not be bound to any session or pageview.
     */
    public static final int CUSTOM_VARIABLE_SCOPE_VISITOR = 1;

    /**
     * Indicates that the variable will be bound to the current session
     */
    public static final int CUSTOM_VARIABLE_SCOPE_SESSION = 2;

    /**
     * Indicates that the variable will be bound to the current page
     */
    public static final int CUSTOM_VARIABLE_SCOPE_PAGE = 3;

    /**
     * The minimum valid index value for a custom variable
     */
    public static final int CUSTOM_VARIABLE_MIN_INDEX = 1;

    /**
     * The maximum valid index value for a custom variable
     */
    public static final int CUSTOM_VARIABLE_MAX_INDEX = 5;

    public static void trackPageView(Context context, String pageView) {
        Intent intent = getTrackingIntent(Analytics.ACTION_TRACK_PAGEVIEW);
        intent.putExtra(Analytics.EXTRA_PAGEVIEW, pageView);
        sendBroadcast(context, intent);
    }

    /**
     * The value goes in as an int extra.
     */
    public static void trackEvent(Context context, String category, String action, String label, int value) {
        Intent intent = getTrackingIntent(Analytics.ACTION_TRACK_EVENT);
        intent.putExtra(Analytics.EXTRA_EVENT_CATEGORY, category);
        intent.putExtra(Analytics.EXTRA_EVENT_ACTION, action);
        intent.putExtra(Analytics.EXTRA_EVENT_LABEL, label);
        intent.putExtra(Analytics.EXTRA_EVENT_VALUE, value);

        sendBroadcast(context, intent);
    }

    public static void trackGenericEvent(Context cx, String eventName, HashMap<String,String> attributes, HashMap<String,Integer> metrics) {

        Intent intent = createGenericEvent(eventName, attributes, metrics);

        sendBroadcast(cx, intent);
    }

    private static Intent createGenericEvent(String eventName, HashMap<String,String> attributes,
                                             HashMap<String,Integer> metrics) {
        Intent intent = getTrackingIntent(Analytics.ACTION_TRACK_GENERIC_EVENT);
        // HashMap is Serializable, so both maps are put as Serializable extras; a null map or name
        // is stored as null.
        intent.putExtra(EXTRA_ALL_ATTRIBUTES, attributes);
        intent.putExtra(EXTRA_ALL_METRICS, metrics);
        intent.putExtra(EXTRA_EVENT_NAME, eventName);

        return intent;
    }

    /**
     * Neither overload checks the index or scope against the constants above; the values are
     * forwarded unchanged.
     */
    public static void setCustomVariable(Context context, int index, String name, String value, int scope) {
        Intent intent = getCustomVariableIntent(index, name, value);
        intent.putExtra(EXTRA_VARIABLE_SCOPE, scope);
        sendBroadcast(context, intent);
    }

    /**
     * Sends no scope extra at all.
     */
    public static void setCustomVariable(Context context, int index, String name, String value) {
        Intent intent = getCustomVariableIntent(index, name, value);
        sendBroadcast(context, intent);
    }

    private static Intent getCustomVariableIntent(int index, String name, String value) {
        Intent intent = getTrackingIntent(Analytics.ACTION_SET_CUSTOM_VAR);
        intent.putExtra(Analytics.EXTRA_VARIABLE_INDEX, index);
        intent.putExtra(Analytics.EXTRA_VARIABLE_NAME, name);
        intent.putExtra(Analytics.EXTRA_VARIABLE_VALUE, value);
        return intent;
    }

    private static Intent getTrackingIntent(String action) {
        Intent intent = new Intent(action);
        // Naming the component makes the broadcast go only to that receiver class.
        intent.setComponent(new ComponentName("com.garridex.et", "com.garridex.et.EventReceiver"));
        return intent;
    }

    private static void sendBroadcast(Context context, Intent intent) {
        // UID 1000 is the Android system UID. Such a process uses sendBroadcastAsUser to name a
        // target user whenever the handle is available.
        if (android.os.Process.myUid() == android.os.Process.SYSTEM_UID) { //CHECK if UID is SYSTEM
            UserHandle uh = getCurrentOrSelfUser();
            if (uh != null) {
                context.sendBroadcastAsUser(intent, uh);
                return;
            }
        }
        context.sendBroadcast(intent);
    }

    /**
     * Synchronized so that concurrent first calls do not race on the cache.
     * UserHandle.CURRENT_OR_SELF is not in the public SDK, so it is read by reflection as a static
     * field.
     */
    private static synchronized UserHandle getCurrentOrSelfUser() {
        if (CURRENT_OR_SELF == null) {
            try {
                CURRENT_OR_SELF = (UserHandle) UserHandle.class.getField("CURRENT_OR_SELF").get(null);
            } catch (Exception e) {
                Log.e(TAG, "Could not get CURRENT_OR_SELF UserHandle", e);
            }
        }
        return CURRENT_OR_SELF;
    }
}
