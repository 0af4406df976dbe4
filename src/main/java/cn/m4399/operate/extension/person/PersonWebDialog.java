/*
 * Builds a vice dialog with the user-centre layout, theme and slide animation, then in initView
 * adds a page bridge named opeNativeApi and a progress hook. The bridge gives the page a small
 * JSON string carrying couponEnabled, and the WebView's load progress drives the loading bar and
 * icon through WindowUtils.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ImageTint;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.extension.index.WindowUtils;
import cn.m4399.operate.recharge.coupon.ViceDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * The person centre page in a user-centre sheet; the page's data tells whether coupons are on.
 */
public class PersonWebDialog extends ViceDialog {
    private final boolean couponEnabled;

    /**
     * Static because it has to run before the superclass constructor, which receives the builder.
     */
    private static AbsDialog.Builder createBuilder() {
        return new AbsDialog.Builder()
                .layout(ResUtil.getLayoutId("m4399_ope_uc_vice_dialog"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .theme(ResUtil.getStyleId("m4399.Operate.Pay.ViceDialog.Theme"))
                .animation(ResUtil.getStyleId("m4399.Operate.Anim.New.UserCenterDialog"));
    }

    public PersonWebDialog(@NonNull Activity activity, String url, boolean fullscreen, int layerType,
                           boolean couponEnabled) {
        super(activity, url, layerType, createBuilder());
        this.couponEnabled = couponEnabled;
        setFullscreen(fullscreen);
    }

    @Override
    protected void initView() {
        super.initView();
        // E.g. couponEnabled true gives the page {"couponEnabled":true}; the callback ignores any
        // result the page sends back.
        webView.addJsInterface(new UserCenterJsInterface(getOwnerActivity(), webView, this,
                "{\"couponEnabled\":" + couponEnabled + "}", new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
            }
        }), "opeNativeApi");
        // Replaces the chrome client so progress reaches this dialog's bar; the override does not
        // call the superclass onProgressChanged.
        webView.setWebChromeClient(new AlWebView.ChromeClient(webView) {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                WindowUtils.updateProgress(PersonWebDialog.this, newProgress);
            }
        });
        // Tints the loading icon, the same view updateProgress hides together with the bar.
        ImageTint.tint(findViewById(ResUtil.getViewId("m4399_ope_id_iv_cpb")),
                ResUtil.getColor(ResUtil.getColorId("m4399_ope_color_c6c6c6")), 1);
    }
}
