package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

/** Stand-in: the face-verify SDK's verification outcome (see WbCloudFaceVerifySdk). */
public interface WbCloudFaceVerifyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
