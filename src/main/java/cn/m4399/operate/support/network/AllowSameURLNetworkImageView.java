/*
 * reset drops any pending ImageRequest and clears the remembered url, so the next setImageUrl with
 * the same url fetches it again.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A NetworkImageView that can load the url it showed again once reset.
 */
public class AllowSameURLNetworkImageView extends NetworkImageView {

    public AllowSameURLNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        pending = null;
        setImageUrl(null);
    }
}
