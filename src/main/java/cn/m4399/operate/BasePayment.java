/*
 * Template for paying an order through the platform's pay endpoint. pay keeps the order, and
 * submit builds the signed request from base params, order fields, the order's args and the
 * payment's params. The reply's result object goes through checkOrder before onSuccess takes over.
 * keep wraps any result with the order id and channel and stores it on AppManager, where
 * finishRecharge later reads it; BaseExchange reuses both submit and keep.
 */
package cn.m4399.operate;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * Submits the order, signed with PaySigner, to the platform's pay path; the reply's result object
 * is checked, then handled by the payment.
 */
public abstract class BasePayment implements PayFlow.Payer {
    static final String PAY_URL = "https://charge.vendor.example/v3/netpay/pay";

    private CardPayRequest order;
    private String orderId;

    protected CardPayRequest getOrder() {
        return order;
    }

    protected abstract Map<String, String> getParams();

    protected abstract boolean checkOrder(JSONObject result);

    protected abstract void onSuccess(FragmentActivity activity, JSONObject result, ResultCallback<PayResult> cb);

    /** The result with this payment's order; recharge keeps it for the status page. */
    protected ApiResult<PayResult> wrapResult(ApiResult<?> result) {
        return keep(result, orderId, order);
    }

    static ApiResult<PayResult> keep(ApiResult<?> result, String orderId, CardPayRequest order) {
        // Code, flag and message come from result. A failure before any accepted reply carries a
        // null order id.
        ApiResult<PayResult> r = new ApiResult<>(result, new PayResult(orderId, order.getChannelId()));
        AppManager.getInstance().setPayResult(r);
        return r;
    }

    @Override
    public void pay(final AbsActivity activity, CardPayRequest order, final ResultCallback<PayResult> callback) {
        this.order = order;
        submit(order, getParams(), new ResultCallback<Reply>() {
            @Override
            public void onResult(ApiResult<Reply> result) {
                if (result.isSuccess() && checkOrder(result.data().result)) {
                    // Set before onSuccess so that results wrapped from then on carry the
                    // platform's order number.
                    orderId = result.data().result.optString("order");
                    onSuccess(activity, result.data().result, callback);
                } else {
                    // A successful request whose result fails checkOrder becomes a failure with
                    // the request's code and the bad-reply message. A failed request is passed on
                    // as it is.
                    callback.onResult(wrapResult(result.isSuccess() ? new ApiResult<Void>(result.code(), false,
                            ResUtil.getStringId("m4399_network_error_bad_reply")) : result));
                }
            }
        });
    }

    /** Sends the order with its args and the payment's params, signed with the app secret. */
    static void submit(CardPayRequest order, Map<String, String> params, ResultCallback<Reply> callback) {
        // Copied into a new map, so adding fields here does not change the map getBaseParams
        // returned.
        Map<String, String> args = new HashMap<>(Provider.getInstance().getBaseParams());
        args.put("money", String.valueOf(order.getMoney()));
        args.put("channel", order.getChannelId());
        args.put("commodity", order.getCommodity().getName());
        args.put("notify_url", PaySigner.payNotifyUrl);
        // Later puts win: the order's args override the fixed fields, and the payment's params
        // override both. For example, an arg "channel" set through putArg replaces the order's
        // channel id.
        args.putAll(order.getArgs());
        args.putAll(params);
        // Signing runs on the complete map, after all overrides, using the app secret from the
        // info provider.
        HttpRequest.create().url(PAY_URL)
                .addParams(PaySigner.signParams(PAY_URL, args, Sdk.getInfoProvider().getAppSecret()))
                .request(Reply.class, callback);
    }

    static class Reply implements ConfigParser {
        JSONObject result;

        @Override
        public boolean isSuccess(int httpCode, JSONObject json) {
            return new JsonResponseChecker().expect(200, "code").require("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            // Keeps the whole object passed in, which ConfigParser describes as the reply's result
            // object.
            result = json;
        }
    }
}
