/*
 * Immutable identity of the caller at the face-verify service; id is sent as the appid and becomes
 * the SDK options' appId.
 */
package cn.m4399.operate;

/**
 * The platform's account at the face-verify service.
 */
public class FvClient {
    public final int platform;
    public final String id;
    public final String bsType;

    public FvClient(int platform, String id, String bsType) {
        this.platform = platform;
        this.id = id;
        this.bsType = bsType;
    }
}
