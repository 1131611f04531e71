/*
 * Wraps one private preferences file named CHAI with typed save, read and remove helpers keyed by
 * string. Saves use apply, so later reads in this process see the change at once while the disk
 * write happens in the background. The savers skip a null context, but the readers and removers
 * call it directly. Missing keys read as "", 0, 0 or false depending on the type.
 */
package com.app.tbmukt.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    public static void saveValue(Context context, String key, String value) {
        if (context != null) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "CHAI", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            sharedPrefEditor.putString(key, value);
            sharedPrefEditor.apply();
        }
    }

    public static void saveIntValue(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "CHAI", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            sharedPrefEditor.putInt(key, value);
            sharedPrefEditor.apply();
        }
    }

    /**
     * Takes a boxed Long, which putLong unboxes, so a null value throws. SharePrefUtil passes a
     * primitive time that is autoboxed.
     */
    public static void saveLongValue(Context context, String key, Long value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "CHAI", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            sharedPrefEditor.putLong(key, value);
            sharedPrefEditor.apply();
        }
    }

    public static void saveBoolValue(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "CHAI", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            sharedPrefEditor.putBoolean(key, value);
            sharedPrefEditor.apply();
        }
    }

    /**
     * A key stored with another type, for example through saveIntValue, makes getString throw
     * ClassCastException rather than return the default.
     */
    public static String getValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CHAI", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CHAI", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static long getLongValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CHAI", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * The boxed result is never null here, because getBoolean returns a primitive.
     */
    public static Boolean getBoolValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CHAI", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Removes every key in the file, including the language and sync dates that
     * SharePrefUtil.clearValues keeps.
     */
    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CHAI", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
        sharedPrefEditor.clear();
        sharedPrefEditor.apply();
    }

    /**
     * A key that is not present leaves the file unchanged.
     */
    public static void clearValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CHAI", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
        sharedPrefEditor.remove(key);
        sharedPrefEditor.apply();
    }
}
