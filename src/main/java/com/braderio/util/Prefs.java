/*
 * Reads and writes app settings in one private SharedPreferences file. The file is opened through
 * the application context, so any caller's context reaches the same file. The generic get picks
 * the typed getter from the class of its default, and put picks the typed setter from the value's
 * class. A value has to be read with a default of the type it was written as.
 */
package com.braderio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class Prefs {

    private static final String NAME = "rebate_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Reads the value stored under key, of the same type as def; def when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        SharedPreferences sp = prefs(context);
        // An absent key returns def before any cast, so even a default of an unhandled type, such
        // as a Double, comes back unchanged.
        if (!sp.contains(key)) return def;
        if (def instanceof Boolean) return (T) (Boolean) sp.getBoolean(key, (Boolean) def);
        if (def instanceof Integer) return (T) (Integer) sp.getInt(key, (Integer) def);
        if (def instanceof Long) return (T) (Long) sp.getLong(key, (Long) def);
        if (def instanceof Float) return (T) (Float) sp.getFloat(key, (Float) def);
        // Any other default, null included, reads the stored value as a String.
        return (T) sp.getString(key, (String) def);
    }

    /** Stores a String, Boolean, Integer, Long or Float under key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        // apply updates the in-memory values at once and writes to disk later, so a get right
        // after sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String key, String def) {
        return get(context, key, def);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // The boolean default is boxed to Boolean, so get takes its getBoolean branch.
        return get(context, key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }
}
