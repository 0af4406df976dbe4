/*
 * Builds one view intent aimed at the game box package, and the setters change its data and
 * extras. start launches the intent, or opens the saved url when no activity resolves it.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page of the game box app by intent: a coupon post (id and params), or a box activity
 * page (its id and url). Without the game box, a box page opens its url in the browser.
 */
public class PageJumper {
    static final String GAME_BOX = "com.m4399.gamecenter";
    private final Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(GAME_BOX);
    private String url;

    public void setId(String id) {
        // setId and jumpToBox both set the data, so whichever is called later wins.
        intent.setData(Uri.parse("gamecenter://coupon/post?id=" + id));
    }

    public void setParams(JumpParams params) {
        intent.putExtra("params", params.params.toString());
    }

    public void setFrom(int resId) {
        intent.putExtra("from", ResUtil.getStringValue(resId));
    }

    public void jumpToBox(int boxId, String url) {
        this.url = url;
        intent.setData(Uri.parse("gamecenter://activity?id=" + boxId));
    }

    public void start(Activity activity) {
        // Without this check, startActivity would throw when the box is not installed. With no box
        // and no url, nothing opens.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
