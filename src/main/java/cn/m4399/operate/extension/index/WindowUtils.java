/*
 * Sizes and wires the dialogs that host user-centre sheets. setupWindow makes the window
 * transparent and screen-sized, then adjustLayout places the sheet inside it from the current
 * orientation and the fullscreen flag, using dimens from getDimension. A broadcast limited to this
 * app lets dismissAll close every sheet of one activity, each sheet having registered a receiver
 * keyed on that activity's identity hash. Each register call has an unregister counterpart taking
 * the same owner.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ScreenManager;

/**
 * Windows of the user-centre sheets: a side sheet at the start in landscape, a bottom sheet in
 * portrait, the whole screen when fullscreen. The window fills the screen, so a tap outside the
 * sheet reaches the dialog.
 */
public class WindowUtils {
    /**
     * The receiver filter and dismissAll must use this same action string.
     */
    static final String ACTION_DISMISS_ALL = "cn.m4399.operate.action.DISMISS_ALL";
    /**
     * Carries System.identityHashCode of the activity whose sheets should close.
     */
    private static final String EXTRA_OWNER = "owner";

    public static void setupWindow(Window window) {
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background is what lets the game show around a sheet that is narrower or
        // shorter than this screen-sized window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The sheet's sizes: heightPadding (above the sheet, vertical) and viceWidth (landscape). */
    public static int getDimension(boolean vertical, String name) {
        // The suffix _port or _land is appended after name; e.g. (true, "heightPadding") reads the
        // heightPadding_port vice dimen, and (false, "viceWidth") the viceWidth_land one.
        return ResUtil.getDimenOffset(ResUtil.getDimenId("m4399_ope_vice_" + name + (vertical ? "_port" : "_land")));
    }

    public static void adjustLayout(Dialog dialog, boolean fullscreen) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Returns without change when the content view is missing or empty; only its first child
        // is treated as the sheet.
        if (content == null || content.getChildCount() == 0) return;
        View sheet = content.getChildAt(0);
        boolean vertical = !ScreenManager.instance().current().isLandscape();
        // Landscape and not fullscreen: width is the viceWidth_land dimen with no top margin, a
        // side sheet pinned to START and BOTTOM. Portrait: full width with the heightPadding_port
        // dimen as top margin, a bottom sheet under a gap. Fullscreen: full width, no margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                fullscreen || vertical ? ViewGroup.LayoutParams.MATCH_PARENT : getDimension(false, "viceWidth"),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.BOTTOM);
        params.topMargin = fullscreen || !vertical ? 0 : getDimension(true, "heightPadding");
        // Replaces the sheet's params outright; orientation is read at call time, so the layout
        // only follows a rotation if this runs again.
        sheet.setLayoutParams(params);
    }

    /** Dismisses dialog when dismissAll is sent for owner. */
    public static BroadcastReceiver registerReceiver(final Activity owner, final Dialog dialog, String tag) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sheets of other activities ignore the broadcast because the hash differs; an
                // intent without the extra reads as 0.
                if (intent.getIntExtra(EXTRA_OWNER, 0) == System.identityHashCode(owner)) {
                    dialog.dismiss();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_DISMISS_ALL);
        // API 33 added the exported flag for runtime receivers; NOT_EXPORTED limits this one to
        // broadcasts from within the app, which is where dismissAll sends from.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            owner.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            owner.registerReceiver(receiver, filter);
        }
        // The caller keeps this receiver and hands it to unregisterReceiver with the same owner
        // when the sheet goes away.
        return receiver;
    }

    public static void unregisterReceiver(Activity owner, BroadcastReceiver receiver) {
        // A null receiver is skipped; the platform throws when asked to unregister a receiver that
        // is not registered.
        if (receiver != null) owner.unregisterReceiver(receiver);
    }

    /** Closes every sheet of owner. */
    public static void dismissAll(Activity owner) {
        // setPackage keeps the broadcast inside this app, and the identity hash picks out only the
        // sheets registered for this owner.
        owner.sendBroadcast(new Intent(ACTION_DISMISS_ALL).setPackage(owner.getPackageName())
                .putExtra(EXTRA_OWNER, System.identityHashCode(owner)));
    }

    /**
     * Callbacks run on the main looper, so a listener may touch views directly.
     */
    public static void registerDisplayListener(Activity owner, DisplayListener listener) {
        ((DisplayManager) owner.getSystemService(Context.DISPLAY_SERVICE))
                .registerDisplayListener(listener, new Handler(Looper.getMainLooper()));
    }

    public static void unregisterDisplayListener(Activity owner, DisplayListener listener) {
        if (listener != null) {
            ((DisplayManager) owner.getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(listener);
        }
    }

    /** Shows page load progress in the layout's bar and loading icon, hidden once loaded. */
    public static void updateProgress(Dialog dialog, int progress) {
        // The dialog's layout must contain both the bar and the loading icon; both are looked up
        // by resource name on every call.
        ProgressBar bar = dialog.findViewById(ResUtil.getViewId("m4399_ope_id_pb_loading"));
        bar.setProgress(progress);
        // Progress of 100 or more hides both views; e.g. 40 shows the bar at 40, 100 hides bar and
        // icon.
        int visibility = progress >= 100 ? View.GONE : View.VISIBLE;
        bar.setVisibility(visibility);
        dialog.findViewById(ResUtil.getViewId("m4399_ope_id_iv_cpb")).setVisibility(visibility);
    }

    /**
     * Empty adapter over DisplayManager.DisplayListener, so subclasses override only the callbacks
     * they use.
     */
    public static class DisplayListener implements DisplayManager.DisplayListener {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    }
}
