/*
 * Fields stay unchanged for a null object; a missing popup_id becomes empty.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class PopupItem {
    public String popupId;
    public String name;
    public String func;

    void parse(JSONObject json) {
        if (json == null) return;

        name = json.optString("name");
        func = json.optString("func");
        popupId = json.optString("popup_id", "");
    }
}
