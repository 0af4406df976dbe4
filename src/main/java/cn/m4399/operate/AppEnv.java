/*
 * Caches the host app's version name and code in statics, read from its own PackageInfo. Until
 * init runs, the getters return "" and 0.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host app's version, read once at init.
 */
public class AppEnv {
    private static String versionName = "";
    private static long versionCode;

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is stored as an empty string, so getVersionName never returns
            // null.
            versionName = info.versionName == null ? "" : info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            // On failure the earlier values stay as they were.
            Logger.warn("read package info: %s", e);
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static long getVersionCode() {
        return versionCode;
    }
}
