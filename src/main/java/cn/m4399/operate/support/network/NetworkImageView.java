/*
 * setImageUrl remembers the requested url and fetches it on the SDK executor; the main thread
 * shows the bitmap only if that url is still the view's current one, so a later url or a clear
 * wins over an earlier slow download. fetch is shared with ImageRequest.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import cn.m4399.operate.Logger;
import cn.m4399.operate.Sdk;

/**
 * An ImageView that shows the image at a url, fetched off the main thread.
 */
public class NetworkImageView extends ImageView {
    /**
     * The url last asked for, set before its download ends; it is what turns a repeated request
     * into a no-op.
     */
    private String url;
    /** The ImageRequest whose download this view waits for; a reset drops it. */
    ImageRequest pending;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads url unless it is the one shown already; an empty url clears the image. */
    public void setImageUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            this.url = null;
            setImageDrawable(null);
            return;
        }
        // A repeat of the current url does nothing, even when its earlier download failed; a clear
        // or a reset is needed to try again.
        if (url.equals(this.url)) return;
        this.url = url;
        final Handler main = new Handler(Looper.getMainLooper());
        Sdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch leaves the current image in place.
                        if (url.equals(NetworkImageView.this.url) && bitmap != null) setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    static Bitmap fetch(String url) {
        // Image urls go through DomainManager too, but a failure here does not report the domain.
        try (InputStream in = new URL(DomainManager.getInstance().lookupUrl(url)).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.warn("image %s: %s", url, e);
            return null;
        }
    }
}
