package com.tencent.cloud.huiyansdkface.facelight.api.result;

/** Stand-in: an error of the face-verify SDK (see WbCloudFaceVerifySdk). */
public class WbFaceError {
    private final String code;
    private final String desc;

    public WbFaceError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return code + " " + desc;
    }
}
