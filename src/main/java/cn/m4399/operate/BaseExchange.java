/*
 * Template for paying an order from a balance. pay stores the order, asks the subclass to check
 * the balance, and submits through BasePayment.submit with the subclass's params. It then either
 * hands the reply's result to handleResult or reports a failure. Every result built through
 * toResult is also saved on AppManager as the session's pay result, and order and orderId belong
 * to the latest pay call.
 */
package cn.m4399.operate;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.util.Map;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * Pays the order from a balance: checks it first, then submits the order like BasePayment.
 */
public abstract class BaseExchange implements PayFlow.Payer {
    private CardPayRequest order;
    private String orderId;

    protected CardPayRequest.Commodity product() {
        return order.getCommodity();
    }

    protected abstract ApiResult<Void> checkBalance(String phone);

    protected abstract Map<String, String> buildParams();

    protected abstract boolean isValid(JSONObject result);

    protected abstract void handleResult(FragmentActivity activity, JSONObject result, ResultCallback<PayResult> callback);

    /** The result with this exchange's order; recharge keeps it for the status page. */
    protected ApiResult<PayResult> toResult(ApiResult<Void> result) {
        return BasePayment.keep(result, orderId, order);
    }

    @Override
    public void pay(final AbsActivity activity, CardPayRequest order, final ResultCallback<PayResult> callback) {
        this.order = order;
        // The balance is checked with an empty phone. A failed check ends payment before any
        // request is sent.
        ApiResult<Void> balance = checkBalance("");
        if (!balance.isSuccess()) {
            callback.onResult(toResult(balance));
            return;
        }
        BasePayment.submit(order, buildParams(), new ResultCallback<BasePayment.Reply>() {
            @Override
            public void onResult(ApiResult<BasePayment.Reply> result) {
                if (result.isSuccess() && isValid(result.data().result)) {
                    // The order number is read from "ordernum", unlike BasePayment, which reads
                    // "order".
                    orderId = result.data().result.optString("ordernum");
                    handleResult(activity, result.data().result, callback);
                } else {
                    // A failed request and a reply rejected by isValid both become a failure with
                    // the reply's code and message.
                    callback.onResult(toResult(new ApiResult<Void>(result.code(), false, result.message())));
                }
            }
        });
    }
}
