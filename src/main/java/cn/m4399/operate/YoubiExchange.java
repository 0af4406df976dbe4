/*
 * Handles an exchange paid from the youbi balance held by AppManager. checkBalance refuses with
 * code 3 when the balance is below the product price. buildParams adds ac=exchange, and isValid
 * requires an ordernum field in the response. handleResult maps the response through the "0"
 * ResponseMapper and passes the converted result to the callback.
 */
package cn.m4399.operate;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import org.json.JSONObject;

/** Exchange paid with the youbi balance. */
class YoubiExchange extends BaseExchange {

    @Override
    protected ApiResult<Void> checkBalance(final String phone) {
        // A balance equal to the price is enough; only a strictly lower one fails.
        if (AppManager.getInstance().getYoubiBalance() < product().price()) {
            return new ApiResult<>(
                            3,
                            false,
                            ResUtil.getStringId("m4399_ope_pay_impl_youbi_not_affordable"));
        } else {
            return ApiResult.SUCCESS;
        }
    }

    @Override
    protected Map<String, String> buildParams() {
        KeyValueMap<String, String> params = new KeyValueMap<>();
        params.with("ac", "exchange");
        return params;
    }

    @Override
    protected boolean isValid(JSONObject underlying) {
        JsonResponseChecker checker = new JsonResponseChecker();
        checker.require("ordernum");
        return checker.check(underlying);
    }

    @Override
    protected void handleResult(
            final FragmentActivity a,
            final JSONObject underlying,
            ResultCallback<PayResult> callback) {
        ApiResult<Void> raw =
                ResponseMapper.of("0").parseStatus(underlying);
        callback.onResult(toResult(raw));
    }
}
