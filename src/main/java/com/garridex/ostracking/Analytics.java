/*
 * Sends analytics data as explicit broadcasts to the receiver class EventReceiver in the
 * com.garridex.ostracking package. Each public method gets a base intent from getTrackingIntent,
 * adds its data as string or int extras and broadcasts it through the caller's Context. The class
 * keeps no state, so calls need no set order.
 */
package com.garridex.ostracking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class Analytics {

    public static void trackPageView(Context context, String pageView) {
        Intent intent = getTrackingIntent("com.garridex.ostracking.ACTION_TRACK_PAGEVIEW");
        intent.putExtra("com.garridex.ostracking.EXTRA_PAGEVIEW", pageView);
        context.sendBroadcast(intent);
    }

    public static void trackEvent(Context context, String category, String action,
            String label, int value) {
        Intent intent = getTrackingIntent("com.garridex.ostracking.ACTION_TRACK_EVENT");
        intent.putExtra("com.garridex.ostracking.EXTRA_EVENT_CATEGORY", category);
        intent.putExtra("com.garridex.ostracking.EXTRA_EVENT_ACTION", action);
        intent.putExtra("com.garridex.ostracking.EXTRA_EVENT_LABEL", label);
        // The value is stored as an int extra, so the receiving side has to read it back as an
        // int.
        intent.putExtra("com.garridex.ostracking.EXTRA_EVENT_VALUE", value);
        context.sendBroadcast(intent);
    }

    public static void setCustomVariable(Context context, int index, String name, String value,
            int scope) {
        // The helper fills in index, name and value, and the scope extra is added here before
        // sending.
        Intent intent = getCustomVariableIntent(index, name, value);
        intent.putExtra("com.garridex.ostracking.EXTRA_VARIABLE_SCOPE", scope);
        context.sendBroadcast(intent);
    }

    private static Intent getCustomVariableIntent(int index, String name, String value) {
        Intent intent = getTrackingIntent("com.garridex.ostracking.ACTION_SET_CUSTOM_VAR");
        intent.putExtra("com.garridex.ostracking.EXTRA_VARIABLE_INDEX", index);
        intent.putExtra("com.garridex.ostracking.EXTRA_VARIABLE_NAME", name);
        intent.putExtra("com.garridex.ostracking.EXTRA_VARIABLE_VALUE", value);
        return intent;
    }

    /**
     * Naming both package and class makes the intent explicit, so Android delivers it only to that
     * one receiver component and not to other apps listening for the action.
     */
    private static Intent getTrackingIntent(String action) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName("com.garridex.ostracking",
                "com.garridex.ostracking.EventReceiver"));
        return intent;
    }
}
