/*
 * Polls a pay order's status over HTTP through the Inquiry base class: each task from createTask
 * issues one request for this order and maps the reply to an ApiResult. A cancelled order (code 1)
 * ends the polling, alongside whatever the base class counts as finished, and the fallback result
 * reports the order as still processing.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.HttpResponse;

public class PayStatusTask extends Inquiry {

    /**
     * Construction function.
     *
     * @param porderId ID of the pay order.
     * @param callback The callback which will return result.
     */
    public PayStatusTask(String porderId, ResultCallback<Void> callback) {
        super(callback);
        inquiryUrl = "https://charge.vendor.example/v3/netpay/ministat?porder=" + porderId;
        Logger.info("======> %s", this.toString());
    }

    @Override
    protected Callable<ApiResult<Void>> createTask() {
        return new StatusQueryCallable();
    }

    @Override
    protected boolean isFinished(ApiResult<Void> result) {
        return super.isFinished(result) || result.code() == 1;
    }

    @Override
    protected ApiResult<Void> fallbackResult() {
        return PROCESSING_RESULT;
    }

    private class StatusQueryCallable implements Callable<ApiResult<Void>> {
        private final HttpRequest request;

        /**
         * The request is bound to inquiryUrl when the callable is built, so the url set in the
         * constructor must be in place before createTask runs.
         */
        StatusQueryCallable() {
            request = HttpRequest.create();
            request.url(inquiryUrl);
        }

        /**
         * Body 1 maps to success with code 0 and body 3 to cancelled with code 1; 0 and any other
         * body count as still processing.
         */
        private ApiResult<Void> parseResult(@NonNull HttpResponse resp) {
            String status = resp.body();
            if ("0".equals(status)) {
                return PROCESSING_RESULT;
            }

            if ("1".equals(status)) {
                return new ApiResult<>(
                        0, true,
                        ResUtil.getStringId("m4399_ope_pay_status_success_details"));
            }

            if ("3".equals(status)) {
                return new ApiResult<>(
                        1, false,
                        ResUtil.getStringId("m4399_ope_pay_status_cancelled_details"));
            }
            return PROCESSING_RESULT;
        }

        @Override
        public ApiResult<Void> call() {
            HttpResponse resp = request.execute();
            Logger.info("---------: %s, %s", String.valueOf(resp),
                    String.valueOf(resp.body()));
            // Only a response code of 0 has its body parsed; any other code yields a processing
            // result with code 188.
            if (resp.code() == 0) {
                return parseResult(resp);
            }
            return new ApiResult<>(
                    188, false,
                    ResUtil.getStringId("m4399_ope_pay_status_processing_details"));
        }
    }
}
