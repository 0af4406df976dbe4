/*
 * Opens a page action's url through an ACTION_VIEW intent. Action.parse fills type and url from
 * JSON, and route reads only the url.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Runs the actions a page asks for: opens the action's url.
 */
public class ActionRouter {

    public static void route(Activity activity, Action action) {
        // optString gives an empty string for a missing key, so an action without a url does
        // nothing.
        if (TextUtils.isEmpty(action.url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.url));
        // The intent starts only while the activity is alive, so an action on a closed page is
        // dropped without notice.
        if (AppUtils.isActivityAlive(activity)) activity.startActivity(intent);
    }

    public static class Action {
        String type;
        String url;

        public void parse(JSONObject json) {
            type = json.optString("type");
            url = json.optString("url");
        }
    }
}
