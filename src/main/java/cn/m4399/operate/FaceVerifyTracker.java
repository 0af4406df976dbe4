/*
 * Records which stage the current face verification has reached and whether it is still running.
 * start sets processing, and each later callback names its stage and logs it with the order
 * number. Processing is cleared by a failed validation, a non-200 or invalid ticket, a login other
 * than LOGIN_SUCCESS, or finish. The flag is volatile, so other threads read its latest value.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * The steps of the running face verification; processing is cleared once it finishes or fails.
 */
class FaceVerifyTracker {
    volatile boolean processing;
    private FaceVerifyOrder order;
    private String step;

    /**
     * done can only clear processing; only start sets it.
     */
    private void step(String name, boolean done) {
        step = name;
        if (done) processing = false;
        Logger.debug("FaceVerify %s: %s, processing %s", order == null ? null : order.orderNo, step, processing);
    }

    void setOrder(FaceVerifyOrder order) {
        this.order = order;
    }

    void start() {
        processing = true;
        step("start", false);
    }

    void onValidated(ApiResult<Void> r) {
        step("validated " + r.code(), !r.isSuccess());
    }

    void onRequest() {
        step("request", false);
    }

    /** Only a 200 with a valid ticket goes on to the face SDK. */
    void onTicket(ApiResult<FaceVerifyTicket> r) {
        step("ticket " + r.code(), r.code() != 200 || r.data() == null || !r.data().isValid());
    }

    void onSdkInit() {
        step("sdk init", false);
    }

    void onLogin(FaceVerifyTicket ticket, FaceResult result) {
        step("login " + result.code, result != FaceResult.LOGIN_SUCCESS);
    }

    void onLaunch(Activity activity) {
        step("launch", false);
    }

    void onFinish(FaceVerifyTicket ticket, FaceResult result) {
        step("finish " + result.code, true);
    }
}
