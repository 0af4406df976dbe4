/*
 * Turns the vip part of a status reply into fields; parse on the outer result fills vip, or sets
 * it to null for a null object.
 */
package cn.m4399.operate.recharge.status;

import org.json.JSONObject;

/**
 * The user's vip state that the pay pages show.
 */
public class StatusResult {
    public VipInfo vip;

    public void parse(JSONObject json) {
        vip = json == null ? null : VipInfo.parse(json);
    }

    public static class VipInfo {
        public int level;
        public String levelName;
        public int levelType;
        public int score;
        public int needScore;
        public String title;
        public String subtitle;

        public static VipInfo parse(JSONObject json) {
            VipInfo v = new VipInfo();
            // Missing keys read as 0 for the numbers and as an empty string for the texts, through
            // optInt and optString, so a partial object still gives a full VipInfo.
            v.level = json.optInt("level");
            v.levelName = json.optString("level_name");
            v.levelType = json.optInt("level_type");
            v.score = json.optInt("score");
            v.needScore = json.optInt("need_score");
            v.title = json.optString("title");
            v.subtitle = json.optString("subtitle");
            return v;
        }
    }
}
