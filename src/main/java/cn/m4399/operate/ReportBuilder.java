/*
 * Fluent builder of one JSON report entry: every setter goes through put and returns this for
 * chaining, and build hands back the same live object, so later puts still change it.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a log report.
 */
public class ReportBuilder {
    private final JSONObject json = new JSONObject();

    public ReportBuilder setAction(String action) {
        return put("action", action);
    }

    public ReportBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.warn("report %s: %s", key, e);
        }
        return this;
    }

    public ReportBuilder setSdkInfo(String name, String version, String carrier, String appId) {
        return put("sdk", name).put("sdkVersion", version).put("carrier", carrier).put("appId", appId);
    }

    public JSONObject build() {
        return json;
    }
}
