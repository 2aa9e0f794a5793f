/*
 * Turns setup-wizard events into calls to Analytics.trackGenericEvent, each with a fixed event
 * name, an optional map of string parameters and an optional map of integer metrics. Callers pass
 * raw values, and the helper converts booleans into fixed text pairs such as On/Off or Yes/No. Two
 * private lookups map WiFi security and signal codes to names. The methods share no state and can
 * be called in any order; a null map is passed where an event has no parameters or metrics.
 */
package com.garridex.setupwizard.analytics;

import android.content.Context;

import com.garridex.et.Analytics;

import java.util.HashMap;

public class AnalyticsHelper {

    public static void onDemoModeEnabled(Context context) {
        Analytics.trackGenericEvent(context, "OOBDemoModeEnabled", null, null);
    }

    /**
     * The language is stored exactly as given. A null language goes into the map as a null value,
     * since HashMap accepts null values.
     */
    public static void onLanguage(Context context, String language) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("Language", language);
        Analytics.trackGenericEvent(context, "OOBLanguage", params, null);
    }


    /**
     * The strength is mapped by getSignalString. For example, 3 is sent as Good, while any value
     * outside 1 to 4, such as 0 or 5, is sent as Poor.
     */
    public static void onWiFiConnected(Context context, int signalStrength) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("SignalStrength", getSignalString(signalStrength));
        Analytics.trackGenericEvent(context, "OOBWifiConnected", params, null);
    }


    /**
     * Passes an empty metrics map rather than null, unlike the other events that have no metrics.
     */
    public static void onWiFiConnectionFailure(Context context) {
        HashMap<String,Integer> metrics = new HashMap<String, Integer> ();
        Analytics.trackGenericEvent(context, "OOBWiFiConnectionFailure", null, metrics);
    }

    /**
     * For example, security 1 with both flags true sends Security=WEP, ShowPassword=On and
     * ShowAdvancedSettings=On. A security code outside 0 to 2 is sent as Unknown.
     */
    public static void onWiFiSettings(Context context, int security, boolean wasShowPasswordChecked, boolean wasAdvancedSettingsSelect) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("Security", getSecurityString(security));
        params.put("ShowPassword", wasShowPasswordChecked ? "On" : "Off");
        params.put("ShowAdvancedSettings", wasAdvancedSettingsSelect ? "On" : "Off");
        Analytics.trackGenericEvent(context, "OOBWifiSettings", params, null);
    }

    public static void onWifiBack(Context context) {
        Analytics.trackGenericEvent(context, "OOBWifiBack", null, null);
    }

    public static void onRescan(Context context) {
        Analytics.trackGenericEvent(context, "OOBRescan", null, null);
    }

    public static void onAddNetwork(Context context) {
        Analytics.trackGenericEvent(context, "OOBAddNetwork", null, null);
    }

    public static void onAddNetworkFailure(Context context) {
        Analytics.trackGenericEvent(context, "OOBAddNetworkFailure", null, null);
    }

    /**
     * The firmware version goes into the string parameters and the size into the integer metrics
     * of the same event.
     */
    public static void onUpdateStarted(Context context, int updateSize, String firmwareVersion) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("CurrentFirmwareVersion", firmwareVersion);
        HashMap<String,Integer> metrics = new HashMap<String, Integer> ();
        metrics.put("UpdateSize", updateSize);
        Analytics.trackGenericEvent(context, "OOBUpdateStarted", params, metrics);
    }

    /**
     * The value is passed through unchanged, so the caller decides the unit and the rounding.
     */
    public static void onUpdateFinished(Context context, int elapsedSeconds) {
        HashMap<String,Integer> metrics = new HashMap<String, Integer> ();
        metrics.put("Duration", elapsedSeconds);
        Analytics.trackGenericEvent(context, "OOBUpdateFinished", null, metrics);
    }

    /**
     * Both values are recorded as given, without range checks, so a completion value outside 0 to
     * 100 is sent unchanged.
     */
    public static void onUpdateError(Context context, int errorCode, int completed) {
        HashMap<String,Integer> metrics = new HashMap<String, Integer> ();
        metrics.put("ErrorCode", errorCode);
        metrics.put("PercentageComplete", completed);
        Analytics.trackGenericEvent(context, "OOBUpdateError", null, metrics);
    }

    public static void onUpdateApplied(Context context, String firmwareVersion) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("UpdatedFirmwareVersion", firmwareVersion);
        Analytics.trackGenericEvent(context, "OOBUpdateApplied", params, null);
    }

    public static void onDateTimePage(Context context) {
        Analytics.trackGenericEvent(context, "OOBDateTimePage", null, null);
    }

    public static void onDateTimePageBack(Context context) {
        Analytics.trackGenericEvent(context, "OOBDateTimePageBack", null, null);
    }

    /**
     * A true flag sends Account=NewAccount; false sends Existing.
     */
    public static void onSignInSuccesful(Context context, boolean isNewAccount) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("Account", isNewAccount ? "NewAccount" : "Existing");
        Analytics.trackGenericEvent(context, "OOBSignInSuccesful", params, null);
    }

    public static void onSigninFailure(Context context) {
        Analytics.trackGenericEvent(context, "OOBSigninFailure", null, null);
    }

    public static void onSigninBack(Context context) {
        Analytics.trackGenericEvent(context, "OOBSigninBack", null, null);
    }

    /**
     * This is the only event name here without the OOB prefix, so reports filtering on that prefix
     * will not include it.
     */
    public static void onChangeUser(Context context) {
        Analytics.trackGenericEvent(context, "ChangeUser", null, null);
    }

    public static void onFinished(Context context) {
        Analytics.trackGenericEvent(context, "OOBFinished", null, null);
    }

    /**
     * A true flag sends UpdateSelected=Yes; false sends No.
     */
    public static void onUpdateDemoFirmware(Context context, boolean isUpdateFromDevice) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("UpdateSelected", isUpdateFromDevice ? "Yes" : "No");
        Analytics.trackGenericEvent(context, "OOBUpdateDemoFirmware", params, null);
    }

    public static void onDemoDataErased(Context context) {
        Analytics.trackGenericEvent(context, "OOBDemoDataErased", null, null);
    }

    public static void onDemoSetupFinished(Context context) {
        Analytics.trackGenericEvent(context, "OOBDemoSetupFinished", null, null);
    }

    // Security type ids: 0 = open, 1 = WEP, 2 = WPA/PSK
    private static String getSecurityString(int securityType) {
        // Starts as Unknown, so any code that reaches the default branch keeps that name. For
        // example, 3 returns Unknown.
        String securityTypeName = "Unknown";
        switch(securityType) {
            case 0:
                securityTypeName = "None";
                break;
            case 1:
                securityTypeName = "WEP";
                break;
            case 2:
                securityTypeName = "WPA/PSK";
                break;
            default:
                break;
        }
        return securityTypeName;
    }

    /**
     * Unlike getSecurityString, this has no separate name for unknown codes. Any value other than
     * 2, 3 or 4 returns Poor, so 0 and 1 are reported identically.
     */
    private static String getSignalString(int strength) {
        String signalRating;
        switch(strength) {
            case 1:
                signalRating = "Poor";
                break;
            case 2:
                signalRating = "Fair";
                break;
            case 3:
                signalRating = "Good";
                break;
            case 4:
                signalRating = "Excellent";
                break;
            default:
                signalRating = "Poor";
        }
        return signalRating;
    }
}
