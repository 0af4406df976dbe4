/*
 * Keeps at most one ProgressDialog per activity. show first hides the previous dialog for that
 * activity, and hide both forgets the dialog and dismisses it.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.ResUtil;

/**
 * One loading dialog per activity, with a message.
 */
public class LoadingDialog {
    /**
     * Weak keys let a finished activity be collected even if hide is never called for it.
     */
    private static final Map<Activity, Dialog> shown = new WeakHashMap<>();

    @SuppressWarnings("deprecation")
    public static Dialog show(Activity activity, int msgResId) {
        hide(activity);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(ResUtil.getStringValue(msgResId));
        dialog.setCancelable(false);
        dialog.show();
        shown.put(activity, dialog);
        return dialog;
    }

    public static void hide(Activity activity) {
        Dialog dialog = shown.remove(activity);
        // The entry is always removed; when isActivityAlive reports the activity gone, the dialog
        // is only forgotten, not dismissed.
        if (dialog != null && AppUtils.isActivityAlive(activity)) dialog.dismiss();
    }
}
