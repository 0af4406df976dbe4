/*
 * Mediates between the share sheet and ShareHelper: the view's click handlers call in here, and
 * the presenter drives the view back through ShareView. loadShareData and prefetchPic both
 * download the picture through the view, but only loadShareData switches the grids to picture
 * channels on success.
 */
package cn.m4399.operate.main.share;

import android.content.Context;
import android.graphics.Bitmap;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.support.app.AbsFragment;

public class SharePresenter {
    private final ShareView view;

    public SharePresenter(ShareView view) {
        this.view = view;
    }

    void loadShareData(final ShareHelper.ShareInfo info) {
        view.prepareImage(info, new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
                // On failure the sheet keeps its current channels.
                if (!result.isSuccess()) {
                    return;
                }

                // Show share picture channel and hide others.
                view.bindChannels(info);
                // Rebinds clicks to the same picture lists the new adapters show, so positions
                // match.
                view.bindItemClicks(info, info.gameboxPicChannels, info.otherPicChannels);
            }
        });
    }

    /**
     * The result is ignored; the view's picReady flag and the cached file are what remain.
     */
    void prefetchPic(AbsFragment fragment, final ShareHelper.ShareInfo info) {
        view.prepareImage(info, new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
            }
        });
    }

    void saveImage(Context ctx, Bitmap image, final ShareHelper.ShareInfo info) {
        ShareHelper.saveToGallery(ctx, image, info.picUrl, new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
                // Picks the notice parsed from the share section for the outcome.
                view.showToast(result.isSuccess() ? info.saveSuccessNotice : info.saveFailNotice);
            }
        });
    }

    void savePicture(String url, Bitmap image) {
        ShareHelper.createPicturesDir();
        ShareHelper.saveToFile(url, image);
    }

    void shareTo(String channelKey, ShareHelper.ShareInfo info) {
        view.shareTo(channelKey, info);
    }
}
