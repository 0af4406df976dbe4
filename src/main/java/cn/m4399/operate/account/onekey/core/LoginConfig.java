/*
 * Immutable holder of the app id and app key passed to the one-key login page; both are set once
 * in the constructor.
 */
package cn.m4399.operate.account.onekey.core;

/**
 * The SDK's app id and key at the carrier.
 */
public class LoginConfig {
    private final String appId;
    private final String appKey;

    public LoginConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
