package cn.m4399.operate;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Root interface of a payment status.
 */
public interface PayStatus {
    /**
     * Code 0 and code 2 are both built with true as the second argument, so processing shares that
     * flag with success.
     */
    Models.ApiResult<Void> SUCCESS = new Models.ApiResult<>(0, true,
            ResUtil.getStringId("m4399_ope_pay_status_success_details"));
    Models.ApiResult<Void> PROCESSING = new Models.ApiResult<>(2, true,
            ResUtil.getStringId("m4399_ope_pay_status_processing_details"));

    Models.ApiResult<Void> currentStatus();

    /**
     * Transfer to the real pay status according to the server responding message.
     *
     * @param json The response data.
     */
    Models.ApiResult<Void> parseStatus(@NonNull JSONObject json);
}
