/*
 * Pays an order with a coupon. getParams sends the action "coupon", the order amount, the pay type
 * set beforehand and the coupon id. checkOrder accepts a reply only if it contains an "order"
 * field. onSuccess reports success to the callback with no further payment step.
 */
package cn.m4399.operate;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import org.json.JSONObject;

public class CouponPayment extends BasePayment {
    private String payType;

    @Override
    protected Map<String, String> getParams() {
        CardPayRequest p = getOrder();
        KeyValueMap<String, String> args = new KeyValueMap<>();
        args.with("ac", "coupon");
        args.with("use_money", String.valueOf(p.amount.getValue()));
        // If setPayType was not called first, payType is null here.
        args.with("pay_type", payType);
        args.with("coupon_id", p.getCouponId());

        return args;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    protected void onSuccess(FragmentActivity activity, JSONObject payParams, ResultCallback<PayResult> cb) {
        cb.onResult(wrapResult(new ApiResult<>(0,
                true,
                ResUtil.getStringId("m4399_ope_pay_status_success_details"))));
    }

    @Override
    protected boolean checkOrder(JSONObject jo) {
        JsonResponseChecker checker = new JsonResponseChecker();
        checker.require("order");
        return checker.check(jo);
    }
}
