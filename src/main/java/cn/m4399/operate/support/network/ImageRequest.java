/*
 * One image download, configured by chainable setters and started by into. into marks this request
 * as the view's pending one, fetches on the SDK executor, then on the main thread applies the
 * result only if the view still points at this request. A later into or a reset replaces that
 * mark.
 */
package cn.m4399.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Sdk;

/**
 * Downloads an image into a NetworkImageView, trying up to the given times; the transformer turns
 * the download into what the view shows, onError hears of a download that failed.
 */
public class ImageRequest {
    /**
     * With tries below 1 the download loop never runs, so the view gets no image and onError is
     * called.
     */
    private final int tries;
    private String url;
    private Transformer transformer;
    private ResultCallback<Void> onError;

    public interface Transformer {
        Drawable apply(BitmapDrawable response);
    }

    private ImageRequest(int tries) {
        this.tries = tries;
    }

    public static ImageRequest create(int tries) {
        return new ImageRequest(tries);
    }

    public ImageRequest url(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest transform(Transformer transformer) {
        this.transformer = transformer;
        return this;
    }

    public ImageRequest onError(ResultCallback<Void> onError) {
        this.onError = onError;
        return this;
    }

    /** A download that arrives after the view was reset, or took another request, is dropped. */
    public void into(final NetworkImageView view) {
        view.pending = this;
        final Handler main = new Handler(Looper.getMainLooper());
        Sdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A retry starts at once after a failed fetch, with no delay, and the loop stops
                // at the first decoded bitmap. Example: with 3 tries and two failures, the third
                // fetch's bitmap is shown.
                for (int i = 0; i < tries && bitmap == null; i++) bitmap = NetworkImageView.fetch(url);
                final Bitmap got = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared by identity: after a newer request on the same view or a reset,
                        // this result, success or failure, goes nowhere.
                        if (view.pending != ImageRequest.this) return;
                        // Clearing the mark tells the view it no longer waits for anything.
                        view.pending = null;
                        if (got == null) {
                            // onError gets ApiResult.FAILURE, and the view keeps whatever it
                            // showed before.
                            if (onError != null) onError.onResult(ApiResult.FAILURE);
                            return;
                        }
                        BitmapDrawable drawable = new BitmapDrawable(ResUtil.getResources(), got);
                        // The transformer runs on the main thread, and whatever it returns is
                        // shown, null included.
                        view.setImageDrawable(transformer == null ? drawable : transformer.apply(drawable));
                    }
                });
            }
        });
    }
}
