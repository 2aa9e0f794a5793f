/*
 * Static helpers that send sticky broadcasts telling a receiver to show or hide the navigation bar
 * extras and to enable or disable the all-apps button.
 */
package com.garridex.navbar;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NavigationBar {
    private static final String TAG = "NavigationBar";
    
    private static String ACTION_UPDATE_NAVIGATION_BAR_BUTTONS = "kobo.intent.action.policy.update_navigation_bar_buttons";
    private static String EXTRA_UPDATE_BUTTONS_SHOW = "kobo.extra.update_buttons.show";
    private static String EXTRA_UPDATE_BUTTONS_REASON = "kobo.extra.update_buttons.reason";

    private static String ACTION_ENABLE_ALL_APPS = "kobo.intent.action.policy.enable_all_apps";
    private static String EXTRA_ENABLE_ALL_APPS_ENABLE = "kobo.extra.enable_all_apps.enable";
 
    /**
     * Reason values for changeExtrasVisibility, so a receiver can tell which caller made the
     * request.
     */
    public static String REASON_JIT = "kobo.navbar.extras.reason.JIT";
    public static String REASON_LAUNCHER = "kobo.navbar.extras.reason.LAUNCHER";
    
    /**
     * Show or hide the navigation bar extras by broadcasting a sticky intent
     */
    public static void changeExtrasVisibility(Context context, String reason, boolean visible) {
        Intent intent = new Intent(ACTION_UPDATE_NAVIGATION_BAR_BUTTONS);
        intent.putExtra(EXTRA_UPDATE_BUTTONS_SHOW, visible);
        intent.putExtra(EXTRA_UPDATE_BUTTONS_REASON, reason);
        Log.d(TAG, String.format("broadcasting intent to update navigation bar (visible=%s; reason=%s)", visible, reason));
        // Being sticky, the last visibility intent stays available to receivers that register
        // later, and each call replaces it.
        context.sendStickyBroadcast(intent);
    }

    public static void enableAllAppsButton(Context context, boolean enabled) {
        Intent intent = new Intent(ACTION_ENABLE_ALL_APPS);
        intent.putExtra(EXTRA_ENABLE_ALL_APPS_ENABLE, enabled);
        Log.d(TAG, String.format("broadcasting intent to enable all apps button (enabled=%s)", enabled));
        // Also sticky, so a receiver that registers later still gets the latest enabled state.
        context.sendStickyBroadcast(intent);
    }

}
