/*
 * Singleton front for carrier one-key login that forwards to one OneKeyLoginPage. preLogin and
 * launchLogin give the page a LoginConfig built at each call from the SDK options' appId and the
 * info provider's app key. authenticate posts the carrier token to the platform. On success it
 * makes the returned user Provider's user, and in every case it reports the code and message.
 */
package cn.m4399.operate.account.onekey.core;

import android.app.Activity;

import org.json.JSONObject;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AuthOptions;
import cn.m4399.operate.AuthToken;
import cn.m4399.operate.ConfigParser;
import cn.m4399.operate.JsonResponseChecker;
import cn.m4399.operate.LoginHook;
import cn.m4399.operate.LoginOptions;
import cn.m4399.operate.LoginStyle;
import cn.m4399.operate.OneKeyLoginPage;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.TokenCallback;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * Carrier one-key login with the SDK's app id and key: pre-login, the login page, and the
 * exchange of the page's token for the platform's user.
 */
public class OneKeyLoginManager {
    static final String AUTH_URL = "https://m.operator.example/openapiv2/onekey-auth.html";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    /**
     * Held for the life of the process, so every call goes to the same page instance.
     */
    private final OneKeyLoginPage page = new OneKeyLoginPage();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Built fresh on each call, so the current appId and app key are always used.
     */
    private static LoginConfig config() {
        return new LoginConfig(Sdk.getOptions().appId, Sdk.getInfoProvider().getAppKey());
    }

    public void preLogin(TokenCallback callback) {
        // The current user's uid goes along with the config and the caller's callback.
        page.preLogin(Provider.getInstance().getUser().uid, config(), callback);
    }

    public void launchLogin(Activity host, LoginOptions params, LoginStyle style, LoginHook hook) {
        // Only the account field of the login options reaches the page.
        page.show(host, params.account, config(), style, hook);
    }

    /**
     * The platform takes the token for its user, who becomes Provider's user; a refused token
     * leaves the user as it was.
     */
    public void authenticate(AuthToken token, AuthOptions params, final TokenCallback callback) {
        // Parameters are added in this order: base params, the caller's AuthOptions, then the
        // token, carrier and app_id.
        HttpRequest.create().url(AUTH_URL)
                .addParams(Provider.getInstance().getBaseParams())
                .addParams(params)
                .addParam("token", token.token)
                .addParam("carrier", token.carrier)
                .addParam("app_id", Sdk.getOptions().appId)
                .request(AuthReply.class, new ResultCallback<AuthReply>() {
                    @Override
                    public void onResult(ApiResult<AuthReply> result) {
                        if (result.isSuccess()) {
                            // The UserModel parsed by AuthReply replaces Provider's user only on
                            // success; on failure the user stays as it was.
                            Provider.getInstance().setUser(result.data().user);
                        }
                        // Called on both outcomes, after the user is set, so the callback already
                        // sees the new user.
                        callback.onResult(result.code(), result.message());
                    }
                });
    }

    static class AuthReply implements ConfigParser {
        /**
         * Each reply owns a fresh UserModel that parse fills in place and that is then handed to
         * Provider.
         */
        final UserModel user = new UserModel();

        @Override
        public boolean isSuccess(int httpCode, JSONObject json) {
            // Success rests only on JsonResponseChecker's check of the body against 200 under
            // "code" and a "result" key.
            return new JsonResponseChecker().expect(200, "code").require("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            // Missing fields become empty strings, not null.
            user.uid = json.optString("uid");
            user.state = json.optString("state");
            user.accessToken = json.optString("access_token");
            user.name = json.optString("name");
            user.nick = json.optString("nick");
            user.avatar = json.optString("avatar");
        }
    }
}
