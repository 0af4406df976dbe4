/*
 * Callback through which the one-key login page reports its outcome and token.
 */
package cn.m4399.operate;

/**
 * Gets the outcome of the one-key login page; token is null when no page was shown.
 */
public interface LoginHook {
    void onLogin(AuthResult result, AuthToken token);
}
