/*
 * Writes error and debug messages to the Android log under a tag prefixed with "CMCC-SDK:", but
 * only while the static enabled flag is true.
 */
package cn.m4399.operate;

import android.util.Log;

public class CmccLog {
    private static boolean enabled;

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e("CMCC-SDK:" + tag, "" + msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d("CMCC-SDK:" + tag, "" + msg);
        }
    }
}
