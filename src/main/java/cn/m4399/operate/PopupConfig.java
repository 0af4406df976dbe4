/*
 * Holds the popup's title, under-age tip and ok and cancel button settings, read from one JSON
 * object. isSuccess decides whether a response body is usable before parsing.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class PopupConfig implements ConfigParser {
    private String title;
    private String underAgeTip;

    private ButtonConfig okButton;
    private ButtonConfig cancelButton;

    @Override
    public void parse(JSONObject json) {
        // A missing title or tip becomes an empty string rather than null.
        title = json.optString("title", "");
        underAgeTip = json.optString("under_age_tip", "");
        okButton = new ButtonConfig().parse(json.optJSONObject("btn_ok"));
        cancelButton = new ButtonConfig().parse(json.optJSONObject("btn_cancel"));
    }

    public ButtonConfig getCancelButton() {
        return cancelButton;
    }

    public ButtonConfig getOkButton() {
        return okButton;
    }

    public String getUnderAgeTip() {
        return underAgeTip;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSuccess(int httpCode, JSONObject result) {
        JsonResponseChecker validator = new JsonResponseChecker();
        // The body must carry 200 under code and include a result key; httpCode plays no part.
        validator.expect(200, "code");
        validator.require("result");
        return validator.check(result);
    }
}
