/*
 * Parsed description of one pay channel of an order, with its display fields and whether it is the
 * selected one.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A pay channel of the order: unavailable ones show at half opacity, disabled ones take no tap.
 */
public class PayChannel {
    String id;
    String name;
    String icon;
    public String title;
    String label;
    boolean folded;
    boolean checked;
    private boolean available;

    static PayChannel parse(JSONObject json, String currentId) {
        PayChannel c = new PayChannel();
        c.id = json.optString("id");
        c.name = json.optString("name");
        // title falls back to name when the JSON has no title.
        c.title = json.optString("title", c.name);
        c.icon = json.optString("icon");
        c.label = json.optString("label");
        c.folded = json.optBoolean("folded");
        // A missing available counts as available.
        c.available = json.optBoolean("available", true);
        // A null currentId leaves every channel unchecked.
        c.checked = c.id.equals(currentId);
        return c;
    }

    public String getId() {
        return id;
    }

    boolean isAvailable() {
        return available;
    }

    /** Disabled: unavailable, or turned off by the config. */
    boolean isDisabled(ChannelGroup.Config config) {
        return !available || config.disabled.contains(id);
    }
}
