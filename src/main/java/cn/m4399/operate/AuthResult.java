/*
 * Immutable values the one-key login page gives the game's LoginHook: a result code, carrier,
 * channel and message.
 */
package cn.m4399.operate;

/**
 * What the one-key login page hands the game's LoginHook.
 */
public class AuthResult {
    public final long code;
    public final int carrier;
    public final int channel;
    public final String message;

    public AuthResult(long code, int carrier, int channel, String message) {
        this.code = code;
        this.carrier = carrier;
        this.channel = channel;
        this.message = message;
    }
}
