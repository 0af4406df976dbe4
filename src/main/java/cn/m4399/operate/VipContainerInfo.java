/*
 * Mutable settings of the pay page's vip container, filled by parse from JSON. A null argument
 * leaves every field as it was, and each later parse overwrites the fields again.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The vip container of the pay page's skin: the level and the description of the next level the
 * user reaches.
 */
public class VipContainerInfo {
    boolean enabled;
    boolean clickable;
    String level;
    String levelIndex;
    /**
     * Starts as an empty object and is replaced only when the reply has a levels object, so it is
     * never null.
     */
    JSONObject levels = new JSONObject();
    String defaultDesc;
    String maxLevelDesc;
    String descFormat;
    /**
     * Likewise stays an empty array unless the reply has a score_keys array.
     */
    JSONArray scoreKeys = new JSONArray();
    int multiplier;
    int offset;

    void parse(JSONObject json) {
        if (json == null) return;
        enabled = json.optBoolean("enabled");
        clickable = json.optBoolean("clickable");
        level = json.optString("level");
        levelIndex = json.optString("level_index");
        if (json.optJSONObject("levels") != null) levels = json.optJSONObject("levels");
        defaultDesc = json.optString("default_desc");
        maxLevelDesc = json.optString("max_level_desc");
        descFormat = json.optString("desc_format");
        if (json.optJSONArray("score_keys") != null) scoreKeys = json.optJSONArray("score_keys");
        // Defaults to 1 when missing, while offset defaults to 0.
        multiplier = json.optInt("multiplier", 1);
        offset = json.optInt("offset");
    }
}
