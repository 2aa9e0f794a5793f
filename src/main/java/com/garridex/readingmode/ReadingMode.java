/*
 * Holds the shared string and integer constants for reading mode: intent action names, setting
 * keys, intent extra keys, default values and the integer codes those settings take. It has no
 * behavior of its own. Components that broadcast or receive these actions, or that read and write
 * these keys, only work together if both sides use the identical text, so changing a value here
 * changes it for every user at once.
 */
package com.garridex.readingmode;

public class ReadingMode {
    /**
     * Intent actions are matched by exact string comparison, so a sender and a receiver must both
     * use these constants rather than retyped text.
     */
    public static final String READING_MODE_ALARM_ACTION = "kobo.intent.action.READING_MODE_ALARM";
    public static final String READING_MODE_ALARM_END_ACTION = "kobo.intent.action.READING_MODE_ALARM_END";
    public static final String ACTION_READING_MODE_ACTIVATED = "kobo.intent.action.READING_MODE_ACTIVATED";
    public static final String ACTION_READER_ACTIVATED = "kobo.intent.action.READER_ACTIVE";
    public static final String ACTION_READING_MODE_USER_FOREGROUND = "kobo.intent.action.READING_MODE_USER_FOREGROUND";
    public static final String ACTION_READING_MODE_SETTINGS = "android.settings.readingmode.READING_MODE_SETTINGS";
    public static final String ACTION_NV_POWER_MODE_CHANGE = "kobo.intent.action.NV_POWER_MODE_CHANGE";
    /**
     * Setting keys; each has a DEFAULT_ constant below with the same suffix, such as
     * READING_MODE_BRIGHTNESS with DEFAULT_BRIGHTNESS.
     */
    public static final String READING_MODE_STATE = "reading_mode_enabled";
    public static final String READING_MODE_POWER_SAVING = "reading_mode_power_saving";
    public static final String READING_MODE_SCREEN_TIMEOUT = "reading_mode_screen_timeout";
    public static final String READING_MODE_SCREEN_BRIGHTNESS_MODE = "reading_mode_screen_brightness_mode";
    public static final String READING_MODE_BRIGHTNESS = "reading_mode_brightness";
    public static final String READING_MODE_START_TIME = "reading_mode_start_time";
    public static final String READING_MODE_WIFI = "reading_mode_wifi";
    public static final String READING_MODE_DISABLE_NOTIFICATIONS = "reading_mode_disable_notifications";
    public static final String READING_MODE_DISABLE_SOUNDS = "reading_mode_disable_sounds";
    public static final String READING_MODE_DISABLE_BLUETOOTH = "reading_mode_disable_bluetooth";
    /**
     * Extra keys carry values inside the intents sent with the actions above.
     */
    public static final String EXTRA_READING_MODE_STATE = "kobo.intent.extra.reading_mode_state";
    public static final String EXTRA_READING_MODE_ON = "kobo.intent.extra.reading_mode_on";
    public static final String EXTRA_READER_ACTIVATED_ON = "kobo.intent.extra.reader_active_on";
    public static final String EXTRA_POWER_MODE = "kobo.intent.extra.POWER_SAVING_MODE";
    public static final int DEFAULT_BRIGHTNESS = 100;
    /**
     * DEFAULT_READING_MODE_STATE is 0, the same value as DISABLED, and DEFAULT_WIFI is 0, the same
     * as WIFI_ALWAYS_OFF.
     */
    public static final int DEFAULT_READING_MODE_STATE = 0;
    public static final int DEFAULT_SCREEN_BRIGHTNESS_MODE = 1;
    public static final int DEFAULT_SCREEN_TIMEOUT = 300000;
    public static final int DEFAULT_POWER_SAVING = 1;
    public static final int DEFAULT_START_TIME = -1;
    public static final int DEFAULT_DISABLE_NOTIFICATIONS = 1;
    public static final int DEFAULT_DISABLE_SOUNDS = 1;
    public static final int DEFAULT_DISABLE_BLUETOOTH = 1;
    public static final int DEFAULT_WIFI = 0;
    /**
     * AUTO and SCHEDULED continue the same numbering as ENABLED and DISABLED, so one int field can
     * hold any of the four states.
     */
    public static final int AUTO = 2;
    public static final int SCHEDULED = 3;
    public static final int ENABLED = 1;
    public static final int DISABLED = 0;
    public static final int WIFI_ALWAYS_ON = 1;
    public static final int WIFI_ALWAYS_OFF = 0;
    /**
     * Integer flags; the DEFAULT_DISABLE_ values of 1 equal TRUE.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    /**
     * These extra names lack the kobo.intent prefix used by the extras above.
     */
    public static final String NEXT_READING_MODE_FORMATTED = "next_reading_mode_formatted";
    public static final String ALARM_IS_REPEAT = "intent.extra.alarm_is_repeat";
    public static final String ALARM_ID = "intent.extra.alarm_id";
    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";


    public ReadingMode() {
    }
}
