/*
 * Implemented by reply models such as AppManager.RechargeData and BasePayment.Reply, which
 * HttpRequest.request loads.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A model read from a platform reply: isSuccess decides on the whole reply, parse reads its
 * "result" object.
 */
public interface ConfigParser {
    boolean isSuccess(int httpCode, JSONObject json);

    void parse(JSONObject json);
}
