/*
 * Static helpers that read and write single values in one app-wide SharedPreferences file, opening
 * it once and reusing it for every later call.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * Cached on the first call and never replaced, so the Context passed to any later call is
     * ignored; the file name comes from that first Context's package name.
     */
    private static SharedPreferences preferences;

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (preferences == null) {
            // For a package named com.example.game the file is com.example.game_preferences, kept
            // private to the app.
            preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getString(Context context, String key) {
        // Returns an empty string, not null, for a missing key; unlike the other getters there is
        // no default parameter.
        return getSharedPreferences(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and its boolean result is discarded, so a failed write is
        // not reported to the caller.
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
