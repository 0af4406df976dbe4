/*
 * Callback receiving a result code and message, as used by one-key pre-login and token
 * authentication.
 */
package cn.m4399.operate;

public interface TokenCallback {
    void onResult(int code, String message);
}
