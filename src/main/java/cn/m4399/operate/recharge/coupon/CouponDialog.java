/*
 * A web-based coupon dialog built on ViceDialog: createBuilder sets a full-width, cancelable
 * layout with a translucent or opaque theme, and the constructor stores the fullscreen flag for
 * ViceDialog's layout. initView adds a native JS bridge and a chrome client that reports page load
 * progress, and each focus change pushes the coupon render status to the page.
 */
package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import cn.m4399.operate.ImageTint;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.extension.index.WindowUtils;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.AlWebView;

public class CouponDialog extends ViceDialog {
    private final String ucData;

    /**
     * @param translucent should the coupon dialog is translucent
     * @return the builder of coupon dialog
     */
    private static AbsDialog.Builder createBuilder(boolean translucent) {
        AbsDialog.Builder builder = new AbsDialog.Builder();
        builder.layout(ResUtil.getLayoutId("m4399_ope_uc_vice_dialog"));
        builder.width(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.cancelable(true);

        // The translucent flag only picks the theme; layout, width and animation are the same
        // either way.
        String dialogTheme = translucent ? "m4399.Operate.Pay.ViceDialog.Translucent.Theme"
                : "m4399.Operate.Pay.ViceDialog.Theme";
        builder.theme(ResUtil.getStyleId(dialogTheme));
        builder.animation(ResUtil.getStyleId("m4399.Operate.Anim.New.UserCenterDialog"));
        return builder;
    }

    public CouponDialog(@NonNull Activity activity, String mainUrl, boolean fullscreen,
                        String ucData, boolean translucent) {
        super(activity, mainUrl, View.LAYER_TYPE_HARDWARE, createBuilder(translucent));
        this.ucData = ucData;
        setFullscreen(fullscreen);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Removes every "<uid>-" prefix of the current user from the status text before sending
        // it; for example, "42-a" becomes "a" for uid 42.
        String status = Provider.getInstance().getCouponStore().getRenderStatus().toString()
                .replaceAll(Provider.getInstance().getUser().uid + "-", "");
        // Skipped until the web view exists.
        if (this.webView != null) {
            this.webView.callJs("opeApi.couponRenderStatus", status);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void initView() {
        super.initView();
        // The bridge is exposed to page scripts as opeNativeApi; its result callback ignores the
        // result.
        this.webView.addJsInterface(new UserCenterJsInterface(getOwnerActivity(), this.webView,
                this, this.ucData, new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
            }
        }), "opeNativeApi");
        // Progress reported by the web view is forwarded to WindowUtils for this dialog.
        this.webView.setWebChromeClient(new CouponWebChromeClient(this, this.webView));
        ImageTint.tint(findViewById(ResUtil.getViewId("m4399_ope_id_iv_cpb")),
                ResUtil.getColor(ResUtil.getColorId("m4399_ope_color_c6c6c6")), 1);
    }

    /**
     * Holds the dialog only to pass it to WindowUtils.updateProgress; onProgressChanged does not
     * call the super implementation.
     */
    private static class CouponWebChromeClient extends AlWebView.ChromeClient {
        private final Dialog dialog;

        public CouponWebChromeClient(Dialog dialog, AlWebView alWebView) {
            super(alWebView);
            this.dialog = dialog;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WindowUtils.updateProgress(this.dialog, newProgress);
        }
    }
}
