/*
 * Data for the retain dialog, read by parse from the reply's retain JSON. Every text field becomes
 * an empty string when its key is missing. vipCard stays null unless vip_card is an object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.recharge.status.StatusResult;

/**
 * What the retain dialog says when the user leaves the channel page.
 */
class RetainInfo {
    String title;
    String positiveText;
    String negativeText;
    String content;
    String knowText;
    String knowUrl;
    /**
     * optBoolean gives false when the key is absent, so disabled is false unless the reply sets
     * it.
     */
    boolean disabled;
    StatusResult.VipInfo vipCard;

    /** null without retain data. */
    static RetainInfo parse(JSONObject json) {
        if (json == null) return null;
        RetainInfo r = new RetainInfo();
        r.title = json.optString("title");
        r.positiveText = json.optString("positive");
        r.negativeText = json.optString("negative");
        r.content = json.optString("content");
        r.knowText = json.optString("know_text");
        r.knowUrl = json.optString("know_url");
        r.disabled = json.optBoolean("disabled");
        JSONObject card = json.optJSONObject("vip_card");
        // Only a JSON object under vip_card is parsed; any other value, or none, leaves vipCard
        // null.
        r.vipCard = card == null ? null : StatusResult.VipInfo.parse(card);
        return r;
    }
}
