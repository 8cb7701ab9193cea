package com.obdanex.education.utils;

import android.content.Context;

import com.obdanex.education.application.MyApplication;

/**
 * Reads and writes the application's private preferences by file and key.
 */
public class ComSharedPreferences {

    public static void WriteSharedPreferences(String file, String key, String value) {
        MyApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /**
     * type 0 reads the key as a String, the only kind the app writes; "" when it is not set.
     */
    public static Object getValueByName(String file, String key, int type) {
        return MyApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE)
                .getString(key, "");
    }
}
