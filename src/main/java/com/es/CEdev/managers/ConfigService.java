package com.es.CEdev.managers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the stored app settings (language "settingLanguage", market "settingMarket" ...) and
 * to the stored user profile, in the preference files the newer code writes.
 */
public class ConfigService {

    private static final String SETTINGS_PREFS = "contractorAssistSetting";
    private static final String PROFILE_PREFS = "contractorAssistProfile";

    private final Context context;

    public ConfigService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The stored app settings as text values; empty when nothing is stored yet.
     */
    public Map<String, String> getSettings(Context context) {
        Map<String, String> settings = new HashMap<>();
        for (Map.Entry<String, ?> entry : this.context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE)
                .getAll().entrySet()) {
            settings.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return settings;
    }

    /** Same as {@link #getSettings(Context)}. */
    public Map<String, String> loadSettings(Context context) {
        return getSettings(context);
    }

    /**
     * The stored user profile, or null when no user is stored (no "user_id").
     */
    public Map<String, Object> getUserProfile(Context context) {
        Map<String, ?> stored = this.context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE).getAll();
        if (!stored.containsKey("user_id")) {
            return null;
        }
        return new HashMap<String, Object>(stored);
    }
}
