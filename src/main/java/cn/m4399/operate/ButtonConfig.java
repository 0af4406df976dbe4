/*
 * Wraps a parsed PopupItem and exposes its name and func. parse returns this so it can be chained
 * after construction.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A popup button: its text and its func ("exit" ends the game's activity, any other only closes).
 */
public class ButtonConfig {
    final PopupItem item = new PopupItem();

    ButtonConfig parse(JSONObject json) {
        item.parse(json);
        return this;
    }

    public String getName() {
        return item.name;
    }

    public String getFunc() {
        return item.func;
    }
}
