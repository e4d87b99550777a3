package com.es.CEdev.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scanner's user settings: automatic scanning, beep sound and torch. They live in the active
 * user's profile preferences, under the same keys the newer scanner screens use.
 */
public class AppSettings {

    private static final String PREFS = "activeUserProfile";
    private static final String KEY_AUTO_SCAN = "autoScanStateForScanner";
    private static final String KEY_FLASH = "flashStateForScanner";
    // Spelled as the newer screens spell it, so both read the same setting.
    private static final String KEY_SOUND = "soundhStateForScanner";

    /**
     * Automatic scanning is on until the user turns it off.
     */
    public boolean isAutoScanEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_SCAN, true);
    }

    public void setAutoScanEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AUTO_SCAN, enabled).apply();
    }

    public boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SOUND, false);
    }

    public void setSoundEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    public boolean isFlashEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FLASH, false);
    }

    public void setFlashEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_FLASH, enabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
