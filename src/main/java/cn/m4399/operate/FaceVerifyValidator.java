/*
 * Checks, in order, that the activity is alive, that the SDK has a context, that the client and
 * its id and bsType are present, and that the user id and order number are present. The first
 * failing check returns code 411 with a text message. Only when every check passes is the shared
 * SUCCESS result returned.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

class FaceVerifyValidator {
    private ApiResult<Void> errorResult(String error) {
        return new ApiResult<>(411, false, error);
    }

    public ApiResult<Void> validate(final Activity activity, final FvClient client,
                                            final FaceVerifyOrder order) {
        final ApiResult<Void> r;

        if (AppUtils.isActivityAlive(activity)) {
            String error;
            // The client check's result is kept in r, so a client failure is returned as it is
            // rather than being wrapped again.
            if ((r = validateClient(client, order.uid)).isSuccess()) {
                if (!TextUtils.isEmpty(order.orderNo)) {
                    return ApiResult.SUCCESS;
                } else {
                    error = "Face Verify order number not provided";
                }
            } else {
                return r;
            }
            return errorResult(error);
        } else {
            return errorResult("Activity not valid");
        }
    }

    public ApiResult<Void> validateClient(FvClient client,
                                                  final String userId) {
        String error;
        if (Sdk.getContext() == null) {
            error = "Face Verify SDK not initialized";
        } else if (client == null) {
            error = "FvClient not provided";
        } else if (TextUtils.isEmpty(client.id)) {
            error = "FvClient.id not provided";
        } else if (TextUtils.isEmpty(client.bsType)) {
            error = "FvClient.bsType not provided";
        } else if (TextUtils.isEmpty(userId)) {
            error = "Platform user id not provided";
        } else {
            return ApiResult.SUCCESS;
        }

        return errorResult(error);
    }
}
