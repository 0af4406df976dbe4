/*
 * Parsed platform reply carrying the credentials for one face verification. parse fills the six
 * fields from the JSON, isValid decides whether they are usable, and toBundle lays them over the
 * initialization options.
 */
package cn.m4399.operate;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * The ticket the platform issues for a verification: what the face SDK logs in with.
 */
class FaceVerifyTicket extends ResponseChecker {
    String faceId;
    String orderNo;
    String appId;
    String nonce;
    String userId;
    String sign;

    @Override
    public void parse(JSONObject json) {
        // optString turns a missing key into an empty string rather than null, so isValid's
        // emptiness checks catch absent fields.
        faceId = json.optString("faceId");
        orderNo = json.optString("orderNo");
        appId = json.optString("appId");
        nonce = json.optString("nonce");
        userId = json.optString("userId");
        sign = json.optString("sign");
    }

    /** Issued: it names the face, the order and the platform's sign; the SDK checks the rest. */
    boolean isValid() {
        return !TextUtils.isEmpty(faceId) && !TextUtils.isEmpty(orderNo) && !TextUtils.isEmpty(sign);
    }

    /** The face SDK's login: the options with the ticket's fields. */
    Bundle toBundle(Bundle options) {
        // Copies options so the shared initialization Bundle stays unchanged; ticket fields
        // replace same-named keys such as appId.
        Bundle b = new Bundle(options);
        b.putString("faceId", faceId);
        b.putString("orderNo", orderNo);
        b.putString("appId", appId);
        b.putString("nonce", nonce);
        b.putString("userId", userId);
        b.putString("sign", sign);
        return b;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only faceId and orderNo, leaving nonce, userId and sign out of the text.
        return "FaceVerifyTicket{faceId='" + faceId + "', orderNo='" + orderNo + "'}";
    }
}
