/*
 * Splits the parsed channel list into shown and folded lists by each channel's folded flag,
 * keeping their order. Config holds the platform's full channel list and the disabled ids, filled
 * while AppManager parses the recharge data.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order's channels: those shown at once, and the folded ones behind the expander.
 */
class ChannelGroup {
    final List<PayChannel> visible = new ArrayList<>();
    final List<PayChannel> folded = new ArrayList<>();

    ChannelGroup(Config config) {
        // Each channel goes into exactly one list, so visible and folded together hold every
        // channel once.
        for (PayChannel c : config.list) {
            (c.folded ? folded : visible).add(c);
        }
    }

    /** The shown channels, with the folded ones after them when all is set. */
    List<PayChannel> getVisible(boolean all) {
        // Builds a new list on each call, so callers can change it without affecting the group.
        List<PayChannel> list = new ArrayList<>(visible);
        if (all) list.addAll(folded);
        return list;
    }

    /** The channel config that the platform sends with the recharge data. */
    public static class Config {
        final List<PayChannel> list = new ArrayList<>();
        final List<String> disabled = new ArrayList<>();

        void parse(JSONObject json, String currentId) {
            // A missing array leaves its list empty. parse appends and never clears.
            JSONArray channels = json.optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                list.add(PayChannel.parse(channels.optJSONObject(i), currentId));
            }
            JSONArray off = json.optJSONArray("disabled");
            for (int i = 0; off != null && i < off.length(); i++) {
                disabled.add(off.optString(i));
            }
        }
    }
}
