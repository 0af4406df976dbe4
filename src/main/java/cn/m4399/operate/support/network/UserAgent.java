/*
 * Builds a User-Agent string from the SDK options' name and version, the Android release and the
 * host app's version name.
 */
package cn.m4399.operate.support.network;

import android.os.Build;

import cn.m4399.operate.AppEnv;
import cn.m4399.operate.Sdk;

public class UserAgent {

    /** e.g. "operate/2.0.0 (Android 15; app 1.2)". */
    public static String get() {
        Sdk.Options options = Sdk.getOptions();
        return options.sdkName + "/" + options.sdkVersion
                + " (Android " + Build.VERSION.RELEASE + "; app " + AppEnv.getVersionName() + ")";
    }
}
