/*
 * Chains two asynchronous steps. The one-key login page yields a token, and then the platform
 * authenticates that token. The outcome is judged by whether the provider now holds a user uid,
 * not by the codes either step returns.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.provider.Provider;

/**
 * Logs the user in through the one-key login page: SUCCESS at once for a user who is in, SUCCESS
 * once the platform took the page's token for the user, FAILURE when the page gives no token or
 * the platform refuses it.
 */
class GateLauncher {

    static void launch(Activity host, final ResultCallback<Void> callback) {
        // A user who already has a uid skips the page and gets SUCCESS synchronously, before
        // launch returns.
        if (isLoggedIn()) {
            callback.onResult(ApiResult.SUCCESS);
            return;
        }
        LoginStyle style = new LoginStyle(ResUtil.getLayoutId("m4399_ope_onekey_style"),
                ResUtil.getDrawableId("m4399_ope_onekey_check"));
        OperateApi.launchLogin(host, new LoginOptions(), style, new LoginHook() {
            @Override
            public void onLogin(AuthResult result, AuthToken token) {
                if (token == null) {
                    callback.onResult(ApiResult.FAILURE);
                    return;
                }
                OperateApi.authenticate(token, new AuthOptions(), new TokenCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        // code and message are ignored; a failed authentication shows up as a uid
                        // that is still empty.
                        callback.onResult(isLoggedIn() ? ApiResult.SUCCESS : ApiResult.FAILURE);
                    }
                });
            }
        });
    }

    private static boolean isLoggedIn() {
        return !TextUtils.isEmpty(Provider.getInstance().getUser().uid);
    }
}
