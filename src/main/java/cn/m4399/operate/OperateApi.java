package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.onekey.core.OneKeyLoginManager;

/**
 * Static entry points that pass each call unchanged to the OneKeyLoginManager singleton, keeping
 * no state of their own.
 */
public class OperateApi {
    public static void launchLogin(Activity host, LoginOptions params, LoginStyle style, LoginHook hook) {
        OneKeyLoginManager.getInstance().launchLogin(host, params, style, hook);
    }

    public static void preLogin(TokenCallback callback) {
        OneKeyLoginManager.getInstance().preLogin(callback);
    }

    public static void authenticate(final AuthToken token, AuthOptions params, TokenCallback callback) {
        OneKeyLoginManager.getInstance().authenticate(token, params, callback);
    }
}
