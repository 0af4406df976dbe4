package cn.m4399.operate;

import android.app.Activity;

public class AppUtils {

    /**
     * A null, finishing or destroyed activity is not alive.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
