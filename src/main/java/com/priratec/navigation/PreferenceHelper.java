/*
 * Each call looks up the default preferences again through AppConfig.context, so that field must
 * hold a context before any method runs; put writes with apply(), which updates memory at once and
 * saves to disk in the background.
 */
package com.priratec.navigation;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences of AppConfig.context.
 */
public final class PreferenceHelper {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
