/*
 * Puts an activity's window into immersive full screen. The window flag hides the status bar, and
 * the decor flags also hide navigation, which comes back only briefly after a swipe.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides the status and navigation bars of an activity's window.
 */
class FullScreen {

    static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
