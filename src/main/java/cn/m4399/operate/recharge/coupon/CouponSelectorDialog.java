/*
 * Opens the coupon selection page in a hardware-layered vice dialog and wires its bridge to the
 * current order from AppManager. The order's coupon id goes in as the active choice, and when the
 * page reports a selection the id is written back to the order and the dialog closes.
 */
package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppManager;
import cn.m4399.operate.CardPayRequest;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * The coupon selector page of the pay screen; its bridge sets the order's coupons and the chosen
 * one.
 */
public class CouponSelectorDialog extends ViceDialog {
    static final String SELECTOR_URL = "https://m.operator.example/openapiv2/coupon-select.html";

    public CouponSelectorDialog(Activity owner) {
        super(owner, SELECTOR_URL, View.LAYER_TYPE_HARDWARE, new AbsDialog.Builder()
                .layout(ResUtil.getLayoutId("m4399_ope_uc_vice_dialog"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .theme(ResUtil.getStyleId("m4399.Operate.Pay.ViceDialog.Theme")));
    }

    @Override
    protected void initView() {
        super.initView();
        final CardPayRequest order = AppManager.getInstance().getOrder();
        webView.addJsInterface(new CouponSelectorJsInterface(getOwnerActivity(), webView,
                order.getCouponId(), !order.getCouponId().isEmpty(), new ResultCallback<String>() {
            @Override
            public void onResult(ApiResult<String> result) {
                order.setCouponId(result.data());
                dismiss();
            }
        }, null), "opeNativeApi");
    }
}
