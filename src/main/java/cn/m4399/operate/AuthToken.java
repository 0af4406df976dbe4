/*
 * Immutable pair of a carrier token and the carrier it came from, read through public fields.
 */
package cn.m4399.operate;

/**
 * The carrier's token that the login page handed out, for OperateApi.authenticate.
 */
public class AuthToken {
    public final String token;
    public final String carrier;

    public AuthToken(String token, String carrier) {
        this.token = token;
        this.carrier = carrier;
    }
}
