/*
 * Callback taking the carrier's pre-login result code together with its raw JSON reply.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The carrier's reply to a pre-login.
 */
public interface PreLoginCallback {
    void onComplete(int code, JSONObject json);
}
