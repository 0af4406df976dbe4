package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

/**
 * Stand-in for the face-verify SDK, a camera and a face service that cannot run here. Its login
 * succeeds, on the main thread, for a ticket bundle with every field set (faceId, orderNo, appId,
 * nonce, userId, sign) and fails with code 11000 otherwise; a logged-in verification finds the face
 * verified and hands back the ticket's sign. Calls out of order fail with code 11001.
 */
public class WbCloudFaceVerifySdk {
    static final String[] TICKET_FIELDS = {"faceId", "orderNo", "appId", "nonce", "userId", "sign"};
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Bundle ticket;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, final Bundle data, final WbCloudFaceVerifyLoginListener listener) {
        String missing = null;
        for (String field : TICKET_FIELDS) {
            if (missing == null && TextUtils.isEmpty(data.getString(field))) missing = field;
        }
        final String absent = missing;
        ticket = absent == null ? data : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (absent == null) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed(new WbFaceError("11000", "ticket without " + absent));
                }
            }
        });
    }

    /**
     * The context is never used and no camera screen opens. Once logged in, this stub always
     * reports a verified face with the ticket's sign, unlike the face-verify SDK, which starts its
     * face capture from the context.
     */
    public void startWbFaceVerifySdk(Context context, final WbCloudFaceVerifyResultListener listener) {
        final Bundle logged = ticket;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(logged == null
                        ? new WbFaceVerifyResult(false, null, new WbFaceError("11001", "not logged in"))
                        : new WbFaceVerifyResult(true, logged.getString("sign"), null));
            }
        });
    }

    public void release() {
        ticket = null;
    }
}
