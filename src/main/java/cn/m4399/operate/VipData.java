/*
 * Requests the user's vip upgrade info and, when the platform returns it, shows a VipUpgradeDialog
 * over the given activity. The request carries the base params and the user's state. UpgradeInfo
 * decides whether the reply succeeded and parses it. Whether the dialog gets the coupon flag
 * depends on whether a coupon URL is configured.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The user's vip upgrade: when the platform has one, it shows over the activity.
 */
public class VipData {
    static final String UPGRADE_URL = "https://m.api.example/openapiv2/boxVip-upgrade.html";

    /** Coupons are refreshed on the way to the upgrade page when the platform has a coupon centre. */
    public static void showUpgrade(final Activity activity) {
        HttpRequest.create().url(UPGRADE_URL)
                .addParams(Provider.getInstance().getBaseParams())
                .addParam("state", Provider.getInstance().getUser().state)
                .request(UpgradeInfo.class, new ResultCallback<UpgradeInfo>() {
                    @Override
                    public void onResult(ApiResult<UpgradeInfo> result) {
                        // The reply comes back later, so the activity may have finished by then;
                        // the dialog is shown only while the activity is still alive.
                        if (result.isSuccess() && AppUtils.isActivityAlive(activity)) {
                            // TextUtils.isEmpty is true for null as well as an empty string, so
                            // either means no coupon centre.
                            boolean coupons = !TextUtils.isEmpty(Provider.getInstance().getConfig().coupon.url);
                            new VipUpgradeDialog(activity, result.data(), coupons).show();
                        }
                    }
                });
    }

    static class UpgradeInfo implements ConfigParser {
        String title;
        String desc;
        String buttonText;
        JSONArray items = new JSONArray();
        String url;

        @Override
        public boolean isSuccess(int httpCode, JSONObject json) {
            // Success rests only on JsonResponseChecker's check of the JSON body against 200 under
            // "code" and a "result" key.
            return new JsonResponseChecker().expect(200, "code").require("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            title = json.optString("title");
            desc = json.optString("desc");
            buttonText = json.optString("button_text");
            // items stays an empty array unless the reply has one, so the dialog can iterate it
            // without a null check.
            if (json.optJSONArray("items") != null) items = json.optJSONArray("items");
            url = json.optString("url");
        }
    }
}
