/*
 * Holds the fields parse reads from a carrier pre-login JSON reply; success means the normalized
 * code is 0.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A pre-login reply of the carrier: the normalized code, its message, the masked phone number and
 * the token for authentication. A new state is empty and failed.
 */
public class PreLoginState {
    /**
     * Also handed to normalizeCode as its fallback value.
     */
    static final int CODE_UNKNOWN = 80001;

    public int code = CODE_UNKNOWN;
    public String message = "";
    public String maskedNumber = "";
    public String token = "";

    static PreLoginState parse(JSONObject json) {
        PreLoginState state = new PreLoginState();
        // optInt gives 0 when resultCode is missing or not a number, and that value then goes
        // through normalizeCode.
        state.code = ResultCodes.normalizeCode(json.optInt("resultCode"), CODE_UNKNOWN);
        // optString gives an empty string for a missing key, so these fields are never null after
        // parse.
        state.message = json.optString("desc");
        state.maskedNumber = json.optString("securityphone");
        state.token = json.optString("token");
        return state;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
