/*
 * Each accessor fetches the default SharedPreferences for the given context on every call and
 * reads or writes one key, and no instance is cached here. Writes use apply(), which updates the
 * in-memory store at once and saves to disk in the background, so a read right after a put already
 * sees the new value.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the app's default SharedPreferences (the same store Utils.logOut clears).
 */
public class Preferences {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The language saved under "language", or "" while none has been chosen (first start).
     */
    public static String getLang(Context context) {
        String lang = getString(context, "language", "");
        // Keeps the result non-null, so callers can call isEmpty() or equals() on it without a
        // check.
        return lang == null ? "" : lang;
    }
}
