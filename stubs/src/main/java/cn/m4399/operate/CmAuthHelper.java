package cn.m4399.operate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the carrier's one-key login SDK. requestPhoneInfo answers, on the main thread, with
 * the carrier's reply: resultCode 103000, the SIM's number masked and a one-time token when the app
 * id and key are set and the SIM has a number; an error code otherwise. The platform stand-in
 * redeems the tokens through verifyToken.
 */
public class CmAuthHelper {
    static final int CODE_OK = 103000;
    static final int CODE_BAD_APP = 102203;
    static final int CODE_NO_NUMBER = 200010;
    private static final CmAuthHelper INSTANCE = new CmAuthHelper();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static CmAuthHelper getInstance() {
        return INSTANCE;
    }

    public void requestPhoneInfo(String appId, String appKey, final PreLoginCallback callback, int requestId) {
        TelephonyManager tm = (TelephonyManager) Sdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm == null ? null : tm.getLine1Number();
        final JSONObject reply = new JSONObject();
        try {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                reply.put("resultCode", CODE_BAD_APP).put("desc", "appid or appkey invalid");
            } else if (TextUtils.isEmpty(number) || number.length() < 7) {
                reply.put("resultCode", CODE_NO_NUMBER).put("desc", "no number on the SIM");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, number);
                reply.put("resultCode", CODE_OK).put("desc", "success").put("token", token)
                        .put("securityphone", mask(number));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(reply.optInt("resultCode"), reply);
            }
        });
    }

    /** The number as the carrier shows it: its first three and last four digits. */
    public static String mask(String number) {
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** The number a token was issued for, once; null for an unknown or used token. */
    public String verifyToken(String token) {
        return token == null ? null : tokens.remove(token);
    }
}
