/*
 * Static string get and put over one private SharedPreferences file, opened from the SDK context
 * on every call.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return Sdk.getContext().getSharedPreferences("m4399_ope_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but the new value is readable through getString at
        // once.
        prefs().edit().putString(key, value).apply();
    }
}
