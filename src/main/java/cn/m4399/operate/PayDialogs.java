/*
 * Shows the payment retain prompt and the web page behind its know link. showRetainDialog builds
 * the confirm dialog's title, buttons and theme, then RetainDialog calls back into
 * addRetainContent for its body and, through RetainKnowListener, into showWebDialog. The callback
 * gets SUCCESS from the positive button or when no prompt applies, and FAILURE from the negative
 * button.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.extension.index.WindowUtils;
import cn.m4399.operate.recharge.coupon.ViceDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.AlWebView;

public class PayDialogs {

    public void showRetainDialog(final Activity activity, final ResultCallback<Void> callback) {
        final RetainInfo retain = AppManager.getInstance().getRetain();
        // No retain info or a disabled one counts as confirmed, so the caller proceeds without a
        // dialog.
        if (retain == null || retain.disabled) {
            callback.onResult(ApiResult.SUCCESS);
            return;
        }

        final CouponInfo couponInfo = AppManager.getInstance().getCouponInfo();
        // Read once, so the content and the stats codes of both buttons follow the same mode for
        // the dialog's lifetime.
        final boolean couponMode = couponInfo.hasCoupon();

        AbsDialog.Builder config = new AbsDialog.Builder();
        config.title(retain.title);
        config.width(ResUtil.getDimenId("m4399_dialog_width_304"));
        config.positiveButton(retain.positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before the callback, then reports a stats code that depends on the
                // coupon mode.
                dialog.dismiss();
                callback.onResult(ApiResult.SUCCESS);
                Stats.report(couponMode ? 137 : 112);
            }
        });
        config.negativeButton(retain.negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onResult(ApiResult.FAILURE);
                Stats.report(couponMode ? 138 : 113);
            }
        });
        config.theme(ResUtil.getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent"));
        config.layout(ResUtil.getLayoutId("m4399_ope_pay_retain_dialog"));

        // The activity is passed both as dialog context and as the owner later used to open the
        // know page.
        new RetainDialog(this, activity, config, couponMode, couponInfo, retain, activity)
            .show();
    }

    /**
     * Without a vip card, inflates a text block and pulls it up by 4dp; with one, binds the card
     * layout instead.
     */
    void addRetainContent(LinearLayout panel, RetainInfo retain) {
        if (retain.vipCard == null) {
            View content = Sdk.inflateView(ResUtil.getLayoutId("m4399_ope_pay_retain_dialog_content"));
            panel.addView(content);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
            // Layout params are read after addView, which supplies LinearLayout params if the
            // inflated view had none; the cast relies on the panel being a LinearLayout.
            params.setMargins(params.leftMargin,
                    ResUtil.dpToPx(-4),
                    params.rightMargin,
                    params.bottomMargin);
            TextView body = content.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_content"));
            body.setText(retain.content);
        } else {
            View content = Sdk.inflateView(ResUtil.getLayoutId("m4399_ope_pay_vip_card"));
            panel.addView(content);
            new VipCardBinder().bindVipCard((ViewGroup) content, retain.vipCard, false);
        }
    }

    final void showWebDialog(Activity parent, String url) {
        // A null or empty URL shows nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AbsDialog.Builder config = new AbsDialog.Builder();
        config.layout(ResUtil.getLayoutId("m4399_ope_uc_vice_dialog"));
        config.width(ViewGroup.LayoutParams.MATCH_PARENT);
        config.cancelable(true);
        config.theme(ResUtil.getStyleId("m4399.Operate.Pay.ViceDialog.Theme"));
        config.animation(ResUtil.getStyleId("m4399.Operate.Anim.New.UserCenterDialog"));
        new ViceDialog(parent, url, View.LAYER_TYPE_HARDWARE, config) {
            @Override
            protected void initView() {
                super.initView();
                setFullscreen(true);
                // The page reaches native code through the opeNativeApi object; its callback
                // ignores every result.
                webView.addJsInterface(new UserCenterJsInterface(getOwnerActivity(),
                                webView,
                                this,
                                "",
                                new ResultCallback<Void>() {
                                    @Override
                                    public void onResult(ApiResult<Void> result) {

                                    }
                                }),
                        "opeNativeApi");
                // 设置进度
                webView.setWebChromeClient(new WebProgressClient(this, webView));
                // 设置图标着色
                ImageView loading = findViewById(ResUtil.getViewId("m4399_ope_id_iv_cpb"));
                // Tints the loading icon with the named color resource.
                ImageTint.tint(loading, ResUtil.getColor(ResUtil.getColorId("m4399_ope_color_c6c6c6")), 1);
            }
        }.show();
    }

    /**
     * Keeps the base client's behavior and only forwards load progress to the dialog's progress
     * display.
     */
    private static class WebProgressClient extends AlWebView.ChromeClient {

        private final Dialog dialog;

        public WebProgressClient(Dialog dialog, AlWebView alWebView) {
            super(alWebView);
            this.dialog = dialog;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WindowUtils.updateProgress(dialog, newProgress);
        }
    }
}
