/*
 * Coupon list filled by AppManager's recharge parsing. firstCoupon throws on an empty list, so
 * check hasCoupon first.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons for the order.
 */
public class CouponInfo {
    final List<Coupon> coupons = new ArrayList<>();

    boolean hasCoupon() {
        return !coupons.isEmpty();
    }

    Coupon firstCoupon() {
        return coupons.get(0);
    }
}
