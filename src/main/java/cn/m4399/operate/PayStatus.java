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
    ApiResult<Void> SUCCESS = new ApiResult<>(0, true,
            ResUtil.getStringId("m4399_ope_pay_status_success_details"));
    ApiResult<Void> PROCESSING = new ApiResult<>(2, true,
            ResUtil.getStringId("m4399_ope_pay_status_processing_details"));

    ApiResult<Void> currentStatus();

    /**
     * Transfer to the real pay status according to the server responding message.
     *
     * @param json The response data.
     */
    ApiResult<Void> parseStatus(@NonNull JSONObject json);
}
