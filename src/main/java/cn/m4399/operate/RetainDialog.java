/*
 * Fills the retain dialog's body when its view is built. In coupon mode it retitles the dialog
 * with the first coupon's money and binds coupon content; otherwise it lets PayDialogs add the
 * text or vip card and shows the know text and arrow, whose click goes to RetainKnowListener. Each
 * initView reports a stats code chosen by the mode.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

class RetainDialog extends ConfirmDialog {
    final Activity ownerActivity;
    final boolean couponMode;
    final RetainInfo retain;
    final PayDialogs payDialogs;
    CouponInfo info;

    /**
     * Keeps what RetainKnowListener reads on click: the PayDialogs instance, the owner activity
     * and the retain info.
     */
    RetainDialog(PayDialogs payDialogs, Activity ctxt, AbsDialog.Builder config, boolean couponMode, CouponInfo info, RetainInfo retain, Activity ownerActivity) {
        super(ctxt, config);
        this.payDialogs = payDialogs;
        this.couponMode = couponMode;
        this.info = info;
        this.retain = retain;
        this.ownerActivity = ownerActivity;
    }

    @Override
    protected void initView() {
        // Add content
        LinearLayout panel = findViewById(
                ResUtil.getViewId("m4399_ope_pay_retain_content_ll"));
        if (couponMode) {
            Coupon firstCoupon = info.firstCoupon();
            // Replaces the title set by the builder with a formatted coupon title.
            setText(ResUtil.getViewId("m4399_id_tv_dialog_title"),
                    ResUtil.getFormattedString(ResUtil.getStringId("m4399_ope_pay_retain_coupon_title"), firstCoupon.money));
            View content = Sdk.inflateView(ResUtil.getLayoutId("m4399_ope_pay_retain_coupon_content"));
            panel.addView(content);
            new VipCardBinder().bindRetainCoupon((ViewGroup) content, firstCoupon);
        } else {
            payDialogs.addRetainContent(panel, retain);
            // Add know button
            setVisible(ResUtil.getViewId("m4399_ope_pay_retain_know"), true);
            setVisible(ResUtil.getViewId("m4399_ope_pay_retain_know_arrow"), true);
            setText(ResUtil.getViewId("m4399_ope_pay_retain_know"), retain.knowText);
            setOnClick(ResUtil.getViewId("m4399_ope_pay_retain_know"), new RetainKnowListener(this));
        }
        // Submit
        Stats.report(couponMode ? 136 : 135);
    }
}
