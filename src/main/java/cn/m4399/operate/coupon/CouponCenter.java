/*
 * Puts a loading dialog over whichever activity Provider currently tracks, then asks CouponManager
 * for a coupon; the dialog goes up first so it is already showing while the request runs.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.CouponManager;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.LoadingDialog;

/**
 * The new-coupon popup over the top activity: shows the loading, then asks for a coupon.
 */
public class CouponCenter {

    public static void refresh() {
        LoadingDialog.show(Provider.getInstance().getActivity(), ResUtil.getStringId("m4399_ope_coupon_loading"));
        CouponManager.requestCoupon();
    }
}
