/*
 * Tracks one channel's pay status: it starts as PROCESSING, and each parseStatus replaces it, so
 * currentStatus returns the status of the last parsed reply.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A channel's pay status from its reply's "status": 1 paid, 0 or 2 still processing, anything
 * else failed (code 3) with the reply's message.
 */
class ResponseMapper implements PayStatus {
    /**
     * Used as the failure message when the reply has no message.
     */
    private final String channelId;
    private ApiResult<Void> current = PROCESSING;

    private ResponseMapper(String channelId) {
        this.channelId = channelId;
    }

    static ResponseMapper of(String channelId) {
        return new ResponseMapper(channelId);
    }

    @Override
    public ApiResult<Void> currentStatus() {
        return current;
    }

    @Override
    public ApiResult<Void> parseStatus(@NonNull JSONObject json) {
        // A missing or non-numeric status reads as 0, so it maps to PROCESSING, not to failure.
        int status = json.optInt("status");
        // Example: status 5 with message "declined" gives ApiResult(3, false, "declined"); status
        // 5 with no message gives the channel id as the message.
        current = status == 1 ? SUCCESS : status == 0 || status == 2 ? PROCESSING
                : new ApiResult<Void>(3, false, json.optString("message", channelId));
        return current;
    }
}
