/*
 * Receives the final code and message of a face verification, with its order number.
 */
package cn.m4399.operate;

public interface FaceVerifyCallback {
    /**
     * @param orderNo null for a result the platform had already
     */
    void onResult(int code, String message, String orderNo);
}
