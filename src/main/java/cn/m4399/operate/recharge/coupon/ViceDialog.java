/*
 * A dialog that lays itself out through WindowUtils and dismisses every such window when the user
 * taps outside its panel. show sets up the window and registers a receiver. On API 17 and later it
 * also registers a display listener that reapplies the layout. dismiss unregisters both against
 * the owner activity, and setFullscreen must run before show to affect the first layout.
 */
package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.m4399.operate.OperateHub;
import cn.m4399.operate.ScreenManager;
import cn.m4399.operate.extension.index.WindowUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.BaseDialog;

public class ViceDialog extends BaseDialog {
    private WindowUtils.DisplayListener displayListener;
    private boolean fullscreen;
    private BroadcastReceiver receiver;

    public ViceDialog(@NonNull Activity owner, String url, int layerType, AbsDialog.Builder builder) {
        super(owner, url, layerType, builder);
        // The owner is recorded so that show, dismiss and touch handling can reach it through
        // getOwnerActivity.
        setOwnerActivity(owner);
    }

    protected void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void dismiss() {
        super.dismiss();
        WindowUtils.unregisterReceiver(getOwnerActivity(), this.receiver);
        WindowUtils.unregisterDisplayListener(getOwnerActivity(), this.displayListener);
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean vertical = OperateHub.getInstance().getConfig().isPortrait()
                    || !ScreenManager.instance().current().isLandscape();
            boolean bound;
            // In portrait, a tap above heightPadding counts as outside the panel; in landscape, a
            // tap to the right of viceWidth does.
            if (vertical) {
                bound = event.getY() < WindowUtils.getDimension(true, "heightPadding");
            } else {
                bound = event.getX() > WindowUtils.getDimension(false, "viceWidth");
            }
            if (bound) {
                WindowUtils.dismissAll(getOwnerActivity());
            }
        }
        // Touches are still passed to the base dialog after any dismissal.
        return super.onTouchEvent(event);
    }

    public void show() {
        super.show();
        Window w = getWindow();
        WindowUtils.setupWindow(w);
        WindowUtils.adjustLayout(this, this.fullscreen);
        this.receiver = WindowUtils.registerReceiver(getOwnerActivity(), this, "vice");
        if (w != null) {
            // Applied after the layout adjustment so the window may extend into the screen and
            // decor areas.
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            w.setFlags(flags, flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.displayListener = new WindowUtils.DisplayListener() {
                public void onDisplayChanged(int displayId) {
                    // Each display change re-runs the same layout with the stored fullscreen flag.
                    super.onDisplayChanged(displayId);
                    WindowUtils.adjustLayout(ViceDialog.this, ViceDialog.this.fullscreen);
                }
            };
            WindowUtils.registerDisplayListener(getOwnerActivity(), this.displayListener);
        }
    }
}
