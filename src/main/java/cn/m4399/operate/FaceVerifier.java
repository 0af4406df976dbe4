/*
 * Runs a face verification. startVerify validates the activity, client and order, then requests a
 * ticket from the server. For code 200 with a valid ticket, it starts the Tencent face SDK,
 * reports the SDK's outcome to the server and then hands a code, message and order number to the
 * callback. A static tracker records each stage. While the tracker reports processing, another
 * startVerify call returns at once without calling its callback.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public class FaceVerifier {
    // 参数合法性校验
    private static final FaceVerifyValidator validator = new FaceVerifyValidator();
    private static final FaceVerifyTracker state = new FaceVerifyTracker();

    public static void startVerify(final Activity activity, final FaceVerifyOrder order, final FaceVerifyCallback callback) {
        // The dropped call only logs a warning; its callback is never invoked.
        if (state.processing) {
            Logger.warn("Face Verify already in processing, ignore this time");
            return;
        }

        // 保存用户身份信息
        state.setOrder(order);
        // 处理开始
        state.start();

        // 校验失败时在此处中断，不执行下面的操作
        final FaceVerifyEnv env = FaceVerifyEnv.getInstance();
        final FvClient client = env.getClient();
        final ApiResult<Void> r = validator.validate(activity, client, order);
        state.onValidated(r);
        if (r.isSuccess()) {
            // 发起请求
            state.onRequest();
            env.requestTicket(order, new ResultCallback<FaceVerifyTicket>() {
                @Override
                public void onResult(final ApiResult<FaceVerifyTicket> r) {
                    state.onTicket(r);

                    int code = r.code();
                    // Code 201 gets the fv_success_history message and a null order number, and
                    // the SDK is not started.
                    if (code == 201) {
                        callback.onResult(code,
                                activity.getString(ResUtil.getStringId("fv_success_history")),
                                null);
                    } else if (code == 200) {
                        FaceVerifyTicket ticket = r.data();

                        // 启动 FaceVerify SDK
                        if (ticket != null && ticket.isValid()) {
                            startSdk(activity, client, ticket, callback);
                        } else {
                            callback.onResult(431,
                                    activity.getString(ResUtil.getStringId("fv_error_3rd_args")),
                                    null);
                        }
                    } else {
                        // Any other code passes the server's own code and message through,
                        // together with the order number.
                        callback.onResult(code, r.message(), order.orderNo);
                    }
                }
            });
        } else {
            // Validation failures reach the callback directly with the validator's code and
            // message, and no ticket request is made.
            callback.onResult(r.code(), r.message(), order.orderNo);
        }
    }

    /**
     * 使用设置的平台方账号初始化 SDK.
     * <p>
     * 参数合法性不校验，使用者提前自行校验.
     * </p>
     *
     * @param context 上下文，不得为 null
     * @param client  平台方账号信息的 model 对象
     */
    public static void init(Context context, FvClient client) {
        FaceVerifyEnv.getInstance()
                .init(context, client, new FvInitHandler());
    }

    private static void startSdk(final Activity activity, final FvClient client, final FaceVerifyTicket ticket, final FaceVerifyCallback callback) {
        // SDK 初始化
        Logger.debug("1.0 FaceVerify: init WbCloudFaceVerifySdk: %s", ticket);

        // The tracker enters the SDK-init stage before initSdk runs; the login listener below
        // continues the flow.
        state.onSdkInit();
        final WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        // The ticket becomes the SDK's init bundle, combined with the environment's options.
        sdk.initSdk(activity, ticket.toBundle(FaceVerifyEnv.getInstance().getOptions()), new WbCloudFaceVerifyLoginListener() {
            // 初始化成功回调
            @Override
            public void onLoginSuccess() {
                // 启动 SDK
                state.onLogin(ticket, FaceResult.LOGIN_SUCCESS);
                Logger.info("2.0 FaceVerify: start wbFaceVerifySdk");
                // SDK 拉起前
                state.onLaunch(activity);
                sdk.startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                    // 拉起 SDK 返回结果
                    @Override
                    public void onFinish(WbFaceVerifyResult faceResult) {
                        // The SDK is released as soon as its result arrives, before the result is
                        // reported.
                        sdk.release();
                        final FaceResult v = FaceResult.fromResult(faceResult);
                        reportResult(v);
                        state.onFinish(ticket, v);
                    }
                });
            }

            // 初始化失败回调
            @Override
            public void onLoginFailed(WbFaceError e) {
                Logger.debug("2.1 FaceVerify: onLoginFailed: %s", e);

                // A login failure is turned into a FaceResult and reported the same way as a
                // finished verification, so the callback still fires.
                final FaceResult v = FaceResult.fromError(e);
                reportResult(v);
                state.onLogin(ticket, v);
            }

            private void reportResult(final FaceResult v) {
                Logger.debug("3.0 FaceVerify result: %s", v);

                // The callback fires when the report returns, whether or not the server accepted
                // it; acceptance only marks the result uploaded. Code and message come from the
                // face result, the order number from the ticket.
                FaceResultReporter.report(v, client, ticket, new ResultCallback<ReportResult>() {
                    @Override
                    public void onResult(ApiResult<ReportResult> r) {
                        if (ReportResult.isAccepted(r.code())) {
                            v.markUploaded();
                        }
                        callback.onResult(v.code, v.message(), ticket.orderNo);
                    }
                });
            }
        });
    }
}
