/*
 * Coupon fields read from one JSON object with optString and optInt, so a missing field becomes an
 * empty string or 0 rather than an error. CardPayRequest subtracts money from the price.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A coupon of the user's, as the retain dialog and the coupon selector show it.
 */
public class Coupon {
    String id;
    int money;
    int threshold;
    String name;
    String period;
    int iconType;
    String iconText;

    public void parse(JSONObject json) {
        id = json.optString("id");
        money = json.optInt("money");
        threshold = json.optInt("threshold");
        name = json.optString("name");
        period = json.optString("period");
        iconType = json.optInt("icon_type");
        iconText = json.optString("icon_text");
    }
}
