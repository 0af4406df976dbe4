/*
 * Static checks against the platform: whether an activity can still be used, whether a package or
 * a handler for an intent is on the device, and whether a permission is granted. Every check
 * except isActivityAlive reads Sdk's context, so Sdk must be set up first.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class AppUtils {

    /**
     * A null, finishing or destroyed activity is not alive.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static boolean isInstalled(String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is taken as the not-installed answer.
            Sdk.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGameBoxInstalled() {
        return isInstalled("com.m4399.gamecenter");
    }

    public static boolean isQqInstalled() {
        return isInstalled("com.tencent.mobileqq");
    }

    public static boolean isWechatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    public static boolean isIntentAvailable(Intent intent) {
        // True when at least one activity can handle the intent, queried with no flags.
        return !Sdk.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(Sdk.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
