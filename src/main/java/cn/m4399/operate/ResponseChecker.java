/*
 * Judges API responses by their JSON code field and does no parsing.
 */
package cn.m4399.operate;

import org.json.JSONObject;

class ResponseChecker implements ConfigParser {
    @Override
    public boolean isSuccess(int status, JSONObject jResp) {
        // A missing code reads as 0 and fails; the status argument is ignored.
        int code = jResp.optInt("code");
        return code == 200 || code == 201;
    }

    public static boolean isCreated(int status) {
        return status == 201;
    }

    @Override
    public void parse(JSONObject jResp) {

    }
}
