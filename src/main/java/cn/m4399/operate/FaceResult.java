/*
 * Turns the face SDK's verify result or error into a code and message. Success gives 0, and a
 * missing error or one with a non-numeric code gives 499. uploaded starts false and is set by
 * markUploaded.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

/**
 * A face verification's outcome: 0 for a verified face, else the face SDK's error code.
 */
class FaceResult {
    static final FaceResult LOGIN_SUCCESS = new FaceResult(0, "login success");
    static final int CODE_UNKNOWN = 499;

    final int code;
    private final String message;
    boolean uploaded;

    FaceResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static FaceResult fromResult(WbFaceVerifyResult result) {
        // A failed result goes to fromError with its error, which may be null.
        return result.isSuccess() ? new FaceResult(0, "success") : fromError(result.getError());
    }

    static FaceResult fromError(WbFaceError error) {
        if (error == null) return new FaceResult(CODE_UNKNOWN, "unknown error");
        int code;
        try {
            // The SDK gives the code as a string. If it is not a number, CODE_UNKNOWN is used but
            // the error's description is kept.
            code = Integer.parseInt(error.getCode());
        } catch (NumberFormatException e) {
            code = CODE_UNKNOWN;
        }
        return new FaceResult(code, error.getDesc());
    }

    String message() {
        return message;
    }

    void markUploaded() {
        uploaded = true;
    }

    @NonNull
    @Override
    public String toString() {
        return "FaceResult{code=" + code + ", message='" + message + "', uploaded=" + uploaded + '}';
    }
}
