/*
 * Static getters and setters over one private SharedPreferences file; each setter commits before
 * returning.
 */
package com.telsario.pzlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级SharedPreferences读写（所有键存于同一个文件）
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "pzlibrary_preference";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits access to the file to this app.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Reading a key that was stored with another type throws ClassCastException, as
        // SharedPreferences does.
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit blocks the calling thread until the write finishes; its success result is
        // discarded.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 没有该键时返回""
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // Writing a null value removes the key, after which getString returns the empty default
        // again.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }
}
