/*
 * Keeps the latest pre-login state from CmAuthHelper for one account and LoginConfig, and turns it
 * into callback results. preLogin stores the account and config that every later request reads, so
 * it has to run before fetchPreLogin or resetToken. Every request goes through requestPreLogin. It
 * parses the response into mPreLoginState, reports a trace on success or a log on failure, and
 * then calls back. fetchPreLogin skips the request while the stored state is successful.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.account.onekey.core.CarrierInfo;
import cn.m4399.operate.account.onekey.core.LoginConfig;

class CmUnionPreLogin {
    PreLoginState mPreLoginState;

    LoginConfig mLoginConfig;
    String mAccount;

    private void requestPreLogin(final PreLoginCallback callback) {
        // The timer starts here and is reported only on success, so tc covers the whole request.
        final TraceEvent trace = new TraceEvent()
                .setFilter("cmcc", mAccount, mLoginConfig.getAppId())
                .setAction("pre_login")
                .start();

        final String kname = CarrierInfo.getName();

        CmAuthHelper.getInstance().requestPhoneInfo(mLoginConfig.getAppId(), mLoginConfig.getAppKey(),
                new PreLoginCallback() {
                    @Override
                    public void onComplete(int code, JSONObject json) {
                        // The state is replaced on every response, failed or not, before the
                        // caller's callback runs, so the callbacks below read the new code and
                        // message.
                        mPreLoginState = PreLoginState.parse(json);

                        if (mPreLoginState.isSuccess()) {
                            trace.report();
                        } else {
                            ReportBuilder report = new ReportBuilder();
                            report.setAction("pre_login");
                            report.put("p3rdErr", json);
                            report.setSdkInfo("cmcc", "5.9.6", kname, mLoginConfig.getAppId());
                            LogReporter.report(new JSONObject[]{report.build()});
                        }

                        callback.onComplete(code, json);
                    }
                },
                111);
    }

    private boolean hasValidPreLogin() {
        return mPreLoginState != null && mPreLoginState.isSuccess();
    }

    AuthResult buildAuthResult() {
        // With a stored state, the result takes its code and the carrier type's ordinal; before
        // any response, a fixed failure result is returned.
        return mPreLoginState != null ? new AuthResult(mPreLoginState.code, CarrierInfo.getType().ordinal(), 0, "")
                : new AuthResult(80104L, 3, 3, "");
    }

    void fetchPreLogin(final ResultCallback<PreLoginState> callback) {
        // A successful earlier state is reused without a new request, and the caller gets plain
        // ApiResult.SUCCESS.
        if (hasValidPreLogin()) {
            Logger.info("====== 2.1.0 CmUnion use current preLogin state");

            callback.onResult(new ApiResult<>(ApiResult.SUCCESS));
            return;
        }

        requestPreLogin(new PreLoginCallback() {
            @Override
            public void onComplete(int code, JSONObject json) {
                Logger.debug("====== 2.1.1 CmUnion preLogin now: %s", hasValidPreLogin());
                Logger.verbose("****** 2.1.1 CmUnion preLogin now: %s", json);

                // Code and message come from the parsed state, and the success flag comes from
                // hasValidPreLogin.
                callback.onResult(
                        new ApiResult<>(mPreLoginState.code, hasValidPreLogin(), mPreLoginState.message)
                );
            }
        });
    }

    /**
     * 预登录。
     *
     * @param callback Callback of the pre-login status.
     */
    void preLogin(String account, LoginConfig config,
                  final TokenCallback callback) {
        mAccount = account;
        mLoginConfig = config;

        requestPreLogin(new PreLoginCallback() {
            @Override
            public void onComplete(int code, JSONObject json) {
                Logger.debug("====== 1.2 Pre-Login CmUnion SDK: %s", hasValidPreLogin());
                Logger.verbose("****** 1.2 Pre-Login CmUnion SDK: %s", json);

                callback.onResult(mPreLoginState.code, mPreLoginState.message);
            }
        });
    }

    /**
     * 为下次使用准备新的 token 。
     */
    void resetToken() {
        // The old state is dropped at once. The reply here is only logged, and a later
        // fetchPreLogin sees whatever state that reply stored.
        mPreLoginState = new PreLoginState();

        // clear the token and try creating a new one.
        requestPreLogin(new PreLoginCallback() {
            @Override
            public void onComplete(int code, JSONObject json) {
                Logger.debug("====== 5.0 CmUnion reset token: %s", hasValidPreLogin());
                Logger.verbose("****** 5.0 CmUnion reset token: %s", json);
            }
        });
    }
}
