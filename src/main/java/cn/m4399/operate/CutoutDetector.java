/*
 * Detects a display cutout by showing an invisible fullscreen dialog in short-edges cutout mode
 * and reading its root window insets from work posted to its decor view. The result sets the
 * static hasCutout flag and, if requested, the cutout size goes to the callback. A one-second
 * main-looper timer dismisses the dialog unless the posted read already ran, which an
 * AtomicBoolean shared by both runnables records.
 */
package cn.m4399.operate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.BaseDialog;

@TargetApi(Build.VERSION_CODES.P)
class CutoutDetector {

    /**
     * Shared by all instances; false until a detection's insets report a non-null cutout.
     */
    static boolean hasCutout;

    private int getCutoutMode() {
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    private BaseDialog createHiddenDialog(Activity activity) {
        AbsDialog.Builder config = new AbsDialog.Builder();
        config.width(ViewGroup.LayoutParams.MATCH_PARENT);
        config.theme(ResUtil.getStyleId("m4399.Operate.Theme.Dialog.Fullscreen"));
        config.layout(ResUtil.getLayoutId("m4399_ope_support_dialog_confirm_message"));

        BaseDialog dialog = new BaseDialog(activity, config) {

            @Override
            protected void initData() {

            }

            @Override
            protected void initView() {

            }
        };
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        // Alpha 0 hides the probe; these attributes are written back before show() so the window
        // is laid out with them.
        window.alpha = 0;
        window.layoutInDisplayCutoutMode = getCutoutMode();
        dialog.getWindow().setAttributes(window);
        dialog.show();

        return dialog;
    }

    /**
     * Reports FAILURE with 0 when there is no cutout, else SUCCESS with the extent of the first
     * bounding rect: its width in landscape, its height in portrait, e.g. a portrait rect from top
     * 0 to bottom 80 gives 80; an empty rect list gives SUCCESS with 0.
     */
    private void reportCutoutHeight(DisplayCutout cutout, ResultCallback<Integer> callback) {
        ApiResult<Integer> result;
        if (cutout != null) {
            List<Rect> rects = cutout.getBoundingRects();
            int height = 0;
            if (rects.size() > 0) {
                // 刘海区域尺寸
                height = ScreenManager.instance().current().isLandscape()
                        ? rects.get(0).right - rects.get(0).left
                        : rects.get(0).bottom - rects.get(0).top;
            }

            result = new ApiResult<>(ApiResult.SUCCESS, height);
        } else {
            // 不是刘海屏
            result = new ApiResult<>(ApiResult.FAILURE, 0);
        }
        callback.onResult(result);
    }

    void setFullScreen(Activity activity) {
        FullScreen.apply(activity);
    }

    void detectCutout(final Activity activity,
                      final ResultCallback<Integer> callback,
                      final boolean reportHeight) {
        final BaseDialog dialog = createHiddenDialog(activity);
        final View decorView = dialog.getWindow().getDecorView();

        // 同步标志，避免在取得结果后再走超时逻辑
        final AtomicBoolean synchronizer = new AtomicBoolean(false);
        if (decorView != null) {
            // Posted work runs only once the view is attached, when getRootWindowInsets can return
            // non-null; the callback is called only if insets exist and reportHeight is true.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets inset = decorView.getRootWindowInsets();
                    if (inset != null) {
                        hasCutout = inset.getDisplayCutout() != null;
                        if (reportHeight) {
                            reportCutoutHeight(inset.getDisplayCutout(), callback);
                        }
                    }
                    dialog.dismiss();
                    // Set even when insets were null, so the timer skips its dismissal once this
                    // has run.
                    synchronizer.set(true);
                }
            });
        }

        // 超时兜底，避免无法取得 dialog 的 rootWindowInsets 时弹框一直不关闭
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 在规定的时间内无法取得 RootWindowInsets，强制关闭弹框
                if (!synchronizer.get()) {
                    // If decorView was null this is the only dismissal.
                    dialog.dismiss();
                }
            }
        }, 1000);
    }

    void applyCutoutMode(WindowManager.LayoutParams windowParams) {
        windowParams.layoutInDisplayCutoutMode = getCutoutMode();
    }
}
