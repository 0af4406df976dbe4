/*
 * Result passed back through ResultCallback. Code, success flag and message are fixed at
 * construction, and data is set only by the copy constructor. Results are often rewrapped to
 * change their data type while keeping the base's code, flag and message.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

/**
 * Result of an SDK call: a code, whether it succeeded, a message and the data it carries.
 */
public class ApiResult<T> {
    /** Code of a request that got no answer, see {@link #isNetworkError()}. */
    public static final int CODE_NETWORK_ERROR = 601;

    /**
     * Shared instances with null data; no member can change their data afterwards.
     */
    public static final ApiResult SUCCESS = new ApiResult<>(0, true, "success");
    public static final ApiResult FAILURE = new ApiResult<>(1, false, "failure");

    private final int code;
    private final boolean success;
    private final String message;
    private T data;

    public ApiResult(int code, boolean success, String message) {
        this.code = code;
        this.success = success;
        this.message = message;
    }

    public ApiResult(int code, boolean success, int msgResId) {
        this(code, success, ResUtil.getStringValue(msgResId));
    }

    /**
     * Copies code, success and message from a base of any data type and attaches new data. For
     * example, a failed ApiResult<RechargeData> becomes an ApiResult<PayResult>.
     */
    public ApiResult(ApiResult<?> base, T data) {
        this(base.code, base.success, base.message);
        this.data = data;
    }

    public ApiResult(ApiResult<?> base) {
        // The same copy with null data, used to pass a failure on under another type.
        this(base, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    public boolean isNetworkError() {
        return code == CODE_NETWORK_ERROR;
    }

    @NonNull
    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
