package com.garvotor.epassbase.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, in a SharedPreferences file of their own (TokenStore clears "tokens").
 * A value keeps the type it is put with, and get reads it as the type of the default.
 */
public class SPUtils {
    public static final String FILE_NAME = "epass_base_sdk";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only Integer and Boolean keep their type. Any other value is cast to String, so a Long
     * throws ClassCastException.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The default's type picks the getter. Reading a key stored as another type throws
     * ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * Whether the request body is signed, as set by EpassBaseSDK.isSign.
     */
    public static boolean isSignContent(Context context) {
        return (boolean) get(context, "bambooclound_body_is_sign", false);
    }
}
