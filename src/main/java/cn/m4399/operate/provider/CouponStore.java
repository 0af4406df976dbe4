/*
 * Records which coupons the popup showed to which user and reports the current user's share as
 * JSON; both methods synchronize on the store, so threads share one consistent map.
 */
package cn.m4399.operate.provider;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The coupons the new-coupon popup has shown, kept per user as "uid-couponId".
 */
public class CouponStore {
    private final Map<String, Integer> rendered = new LinkedHashMap<>();

    public synchronized void setRendered(String uid, int couponId) {
        // Repeat calls keep a single entry; e.g. uid 42 and coupon 7 gives key 42-7 with value 1.
        rendered.put(uid + "-" + couponId, 1);
    }

    /** The current user's shown coupons. */
    public synchronized JSONObject getRenderStatus() {
        Map<String, Integer> status = new LinkedHashMap<>();
        // The trailing hyphen stops uid 4 from matching keys of uid 42.
        String prefix = Provider.getInstance().getUser().uid + "-";
        for (Map.Entry<String, Integer> e : rendered.entrySet()) {
            if (e.getKey().startsWith(prefix)) status.put(e.getKey(), e.getValue());
        }
        return new JSONObject(status);
    }
}
