/*
 * Shows a share sheet with two channel grids and sends the chosen share request to another app
 * through an explicit intent. initView reads the ShareInfo from the arguments and fills each grid
 * with its link channels when any exist, otherwise with its picture channels, then routes item
 * clicks to SharePresenter. The picture path goes through prepareImage: it downloads the picture,
 * caches it to disk and sets picReady, and only the make path then rebinds the grids to picture
 * channels. buildShareIntent reads picReady to choose between an image URI and the config payload,
 * and any result from the started activity closes the sheet.
 */
package cn.m4399.operate.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.GameBoxDialog;
import cn.m4399.operate.KeyBuilder;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateHub;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.Toasts;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.Ticker;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.LoadingDialog;
import cn.m4399.operate.support.network.AllowSameURLNetworkImageView;
import cn.m4399.operate.support.network.ImageRequest;

import java.io.File;
import java.util.ArrayList;

public class ShareDialogFragment extends AbsFragment implements ShareView {
    /**
     * Argument key for the serialized ShareInfo; initView reads shareInfo's fields directly, so
     * callers must put a ShareInfo under this key.
     */
    static String shareEntityKey = "key_share_entity";
    private GridView internalGrid;
    private GridView externalGrid;
    private SharePresenter presenter;
    private ChannelAdapter internalAdapter;
    private ChannelAdapter externalAdapter;
    private ShareHelper.ShareInfo shareInfo;
    /**
     * Set in the download transform and passed to saveImage by the save channel; it stays null
     * until a download succeeds.
     */
    private Bitmap shareBitmap;
    // Mark whether the picture has been prepared completely currently.
    private boolean picReady;
    // Times out the picture download
    private Ticker downloadTask;
    /**
     * Kept with downloadTask so cleanUp can stop the ticker and detach this listener; both fields
     * are nulled together.
     */
    private Ticker.Listener downloadListener;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId("m4399_ope_share_layout");
    }

    @Override
    protected boolean initArgs() {
        // With no arguments shareInfo stays null; the return value is whatever the base class
        // gives.
        Bundle bundle = getArguments();
        if (bundle != null) {
            shareInfo = (ShareHelper.ShareInfo) bundle.getSerializable(shareEntityKey);
        }
        return super.initArgs();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void initView() {
        Activity act = getActivity();
        if (act != null) {
            // Disables the enter transition and forces portrait while the sheet is open; onDestroy
            // restores the configured orientation and finish disables the exit transition.
            act.overridePendingTransition(0, 0);
            act.getWindow().setBackgroundDrawableResource(ResUtil.getDrawableId("m4399_ope_share_dialog_bg"));
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        presenter = new SharePresenter(this);

        // Share title
        TextView title = findView(ResUtil.getViewId("m4399_ope_id_tv_share_title"));
        title.setText(shareInfo.shareTitle);

        // Bind channels and handle clicking events.
        internalGrid = findView(ResUtil.getViewId("m4399_ope_id_gv_share_internal"));
        // It is map with game box channel
        internalAdapter = new ChannelAdapter(
                internalGrid,
                shareInfo.gameboxChannels.size() > 0 ? shareInfo.gameboxChannels : shareInfo.gameboxPicChannels,
                ChannelViewHolder.class,
                ResUtil.getLayoutId("m4399_ope_share_channel_item"));
        // Link channels take precedence over picture channels: with 0 internal link channels and 2
        // internal picture channels, this grid shows the 2 picture channels.
        internalGrid.setAdapter(internalAdapter);

        externalGrid = findView(ResUtil.getViewId("m4399_ope_id_gv_share_external"));
        // It is map with other share channel
        externalAdapter = new ChannelAdapter(
                externalGrid,
                shareInfo.otherChannels.size() > 0 ? shareInfo.otherChannels : shareInfo.otherPicChannels,
                ChannelViewHolder.class,
                ResUtil.getLayoutId("m4399_ope_share_channel_item"));
        externalGrid.setAdapter(externalAdapter);

        // Show or hide the dividing lines between channels
        updateLineVisibility(shareInfo.gameboxPicChannels, shareInfo.otherPicChannels, shareInfo.gameboxChannels, shareInfo.otherChannels);

        // Bind cancel button
        TextView cancel = findView(ResUtil.getViewId("m4399_ope_id_tv_share_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Bind the effective channels, respectively.
        bindItemClicks(
                shareInfo,
                shareInfo.gameboxChannels.size() > 0 ? shareInfo.gameboxChannels : shareInfo.gameboxPicChannels,
                shareInfo.otherChannels.size() > 0 ? shareInfo.otherChannels : shareInfo.otherPicChannels
        );

        // Prepare the picture only when sharing the picture.
        cancel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Deferred by 300 ms on the cancel button's queue; the prefetch starts only when
                // isPicOnly holds, and its result is ignored.
                if (isPicOnly()) {
                    presenter.prefetchPic(ShareDialogFragment.this, shareInfo);
                }
            }
        }, 300);
    }

    @Override
    public void bindItemClicks(
            final ShareHelper.ShareInfo info,
            final ArrayList<ShareHelper.ShareChannel> internalChannels,
            final ArrayList<ShareHelper.ShareChannel> externalChannels) {
        // Click positions index the lists passed here, so they must be the same lists the grids'
        // adapters show. loadShareData calls this again with the picture lists after bindChannels.
        internalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.shareTo(internalChannels.get(position).channelKey, info);
            }
        });

        externalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = externalChannels.get(position).channelKey;
                // make downloads the picture and switches to picture channels; save writes the
                // current shareBitmap to the gallery, which reports failure while it is null; any
                // other key goes to shareTo.
                if (key.equals("make")) {
                    // Generate the share picture
                    presenter.loadShareData(info);
                } else if (key.equals("save")) {
                    // Save the picture to gallery
                    presenter.saveImage(getContext(), shareBitmap, info);
                } else {
                    presenter.shareTo(key, info);
                }
            }
        });
    }

    private void updateLineVisibility(ArrayList<ShareHelper.ShareChannel> gameboxPicChannels, ArrayList<ShareHelper.ShareChannel> otherPicChannels, ArrayList<ShareHelper.ShareChannel> gameboxChannels, ArrayList<ShareHelper.ShareChannel> otherChannels) {
        // Show or hide the dividing lines between channels
        View internalLine = findView(ResUtil.getViewId("m4399_ope_id_share_internal_line"));
        // Each divider shows when either of its two lists has items: internal sizes 0 and 3 give a
        // visible internal line.
        internalLine.setVisibility(gameboxPicChannels.size() > 0 || gameboxChannels.size() > 0 ? View.VISIBLE : View.GONE);
        View externalLine = findView(ResUtil.getViewId("m4399_ope_id_share_external_line"));
        externalLine.setVisibility(otherPicChannels.size() > 0 || otherChannels.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the success, error and timeout paths. Nulling both ticker fields makes any later
     * call skip the ticker part, so stopping and detaching happen at most once per download.
     */
    public void cleanUp(Dialog progress, AllowSameURLNetworkImageView iv) {
        if (progress != null) {
            progress.dismiss();
        }
        iv.reset();
        if (downloadTask != null && downloadListener != null) {
            downloadTask.stop();
            downloadTask.removeListener(downloadListener);
            downloadTask = null;
            downloadListener = null;
        }
    }

    @Override
    public void showToast(String text) {
        Toasts.showText(text);
    }

    @Override
    public void prepareImage(final ShareHelper.ShareInfo info, final ResultCallback<Void> callback) {
        // An empty or absent URL fails at once with a toast, before any dialog or timer is
        // created.
        if (TextUtils.isEmpty(info.picUrl)) {
            Toasts.showRes(ResUtil.getStringId("m4399_ope_share_pic_down_error"));
            picReady = false;
            callback.onResult(ApiResult.FAILURE);
            return;
        }

        final AllowSameURLNetworkImageView iv = findView(ResUtil.getViewId("m4399_ope_id_niv"));
        final Dialog progress = LoadingDialog.show(getActivity(), ResUtil.getStringId("m4399_ope_share_pic_progress"));
        // The timeout starts before the request, so a stalled download still closes the loading
        // dialog.
        startDownloadTimeout(progress, iv, callback);

        ImageRequest downloader = ImageRequest.create(3);
        downloader.url(info.picUrl);
        downloader.transform(new ImageRequest.Transformer() {
            @Override
            public Drawable apply(BitmapDrawable response) {
                // Runs when the image arrives: keeps the raw bitmap for saving and sharing, and
                // returns a rounded drawable over it for display in iv.
                shareBitmap = response.getBitmap();
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ResUtil.getResources(), shareBitmap);
                // Rounded corners of 8 dp, converted to pixels: e.g. 16 px at density 2.0.
                drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, ResUtil.getResources().getDisplayMetrics()));
                drawable.setAntiAlias(true);
                drawable.setDither(true);

                // Writes the disk copy that buildShareIntent later points the intent at; it
                // happens before picReady turns true, so an image share never names a file this
                // step has not tried to write.
                presenter.savePicture(info.picUrl, shareBitmap);

                picReady = true;
                callback.onResult(ApiResult.SUCCESS);

                // Stopping the ticker here keeps the timeout from firing after success.
                cleanUp(progress, iv);
                // Hide the placeholder
                findView(ResUtil.getViewId("m4399_ope_id_ll_placeholder")).setVisibility(View.GONE);

                return drawable;
            }
        });
        // On failure picReady is false, so a later share falls back to the config payload.
        downloader.onError(new ResultCallback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
                Toasts.showRes(ResUtil.getStringId("m4399_ope_share_pic_down_error"));
                picReady = false;
                callback.onResult(ApiResult.FAILURE);
                cleanUp(progress, iv);
            }
        });
        downloader.into(iv);
    }

    // Give up on the picture when the download takes too long.
    private void startDownloadTimeout(final Dialog progress, final AllowSameURLNetworkImageView iv, final ResultCallback<Void> callback) {
        // On each tick, once elapsed reaches the listener's limit, the download counts as failed:
        // cleanUp tears down the dialog, view and ticker, then the callback gets FAILURE; picReady
        // is not changed here.
        this.downloadTask = new Ticker(1L);
        downloadListener = new Ticker.Listener(10) {
            @Override
            public void onTick(boolean finished, long period, long elapsed, long duration) {
                if (elapsed >= limit) {
                    Toasts.showRes(ResUtil.getStringId("m4399_ope_share_pic_down_error"));
                    cleanUp(progress, iv);
                    callback.onResult(ApiResult.FAILURE);
                }
            }
        };
        downloadTask.addListener(downloadListener);
        downloadTask.start();
    }

    @Override
    public void bindChannels(ShareHelper.ShareInfo info) {
        // Replaces both adapters with picture channels and sets each divider by its picture list
        // alone; clicks still index the old lists until bindItemClicks receives these same picture
        // lists, as loadShareData does next.
        internalAdapter = new ChannelAdapter(internalGrid, info.gameboxPicChannels, ChannelViewHolder.class, ResUtil.getLayoutId("m4399_ope_share_channel_item"));
        externalAdapter = new ChannelAdapter(externalGrid, info.otherPicChannels, ChannelViewHolder.class, ResUtil.getLayoutId("m4399_ope_share_channel_item"));
        internalGrid.setAdapter(internalAdapter);
        externalGrid.setAdapter(externalAdapter);
        findView(ResUtil.getViewId("m4399_ope_id_share_internal_line")).setVisibility(info.gameboxPicChannels.size() > 0 ? View.VISIBLE : View.GONE);
        findView(ResUtil.getViewId("m4399_ope_id_share_external_line")).setVisibility(info.otherPicChannels.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void shareTo(String channel, ShareHelper.ShareInfo info) {
        // Checks run in this order before launching: the target app must be installed, the intent
        // must resolve, and for "qq"/"qzone" or "wxhy"/"wxpyq" the matching app must be installed,
        // otherwise the notice parsed from the share section is shown. The boolean given to
        // GameBoxDialog separates the not-installed case from the unresolvable-intent case.
        if (!AppUtils.isGameBoxInstalled()) {
            GameBoxDialog dialog = new GameBoxDialog();
            dialog.show(getActivity(), false, ResUtil.getStringId("m4399_ope_share_trace"));
            return;
        }

        Intent intent = buildShareIntent(channel, info.config);
        if (!AppUtils.isIntentAvailable(intent)) {
            GameBoxDialog dialog = new GameBoxDialog();
            dialog.show(getActivity(), true, ResUtil.getStringId("m4399_ope_share_trace"));
            return;
        }

        //If certain channel is not installed, you can show a toast of message to the user.
        switch (channel) {
            case "qq":
            case "qzone":
                if (!AppUtils.isQqInstalled()) {
                    Toasts.showText(info.qqFailNotice);
                    return;
                }
                break;
            case "wxhy":
            case "wxpyq":
                if (!AppUtils.isWechatInstalled()) {
                    Toasts.showText(info.weixinFailNotice);
                    return;
                }
                break;
            default:
                break;
        }

        // Stop when the activity is gone
        if (!AppUtils.isActivityAlive(getActivity())) {
            return;
        }

        Logger.info("Use GameBox Intent, action=[%s], extra=[%s]", intent.getAction(), intent.getExtras().keySet());
        // Whatever result comes back for request code 0, onActivityResult closes the sheet.
        startActivityForResult(intent, 0);
    }

    private Intent buildShareIntent(String channel, String config) {
        // Explicit action and package, so only that one app receives the request.
        Intent intent = new Intent("com.m4399.gamecenter.action.SHARE");
        intent.setPackage("com.m4399.gamecenter");

        // If the picture has been prepared completely, just share the picture directly.
        intent.putExtra("content_type", picReady ? "image" : "game");
        intent.putExtra("to_channel", channel);
        if (picReady) {
            String picUrl = shareInfo.picUrl;
            if (!TextUtils.isEmpty(picUrl) && getActivity() != null) {
                // Named exactly as ShareHelper.saveToFile names the cached file: a URL ending in
                // /a/pic.png gives pic.png, one ending in /img?id=5 gives img?id=5.jpg.
                String picName = picUrl.substring(picUrl.lastIndexOf("/")).replace("/", "");
                if (!picUrl.endsWith(".jpg") && !picUrl.endsWith(".jpeg") && !picUrl.endsWith(".png")) {
                    picName = picName + ".jpg";
                }
                String picDir = Sdk.getOptions().getStorageDir() + File.separator + "pictures";
                String picPath = picDir + File.separator + picName;
                intent.putExtra("image_uri", getShareUri(getActivity(), new File(picPath)).toString());
            }
        } else {
            intent.putExtra("shareData", config);
        }
        intent.putExtra("shareData", config);

        Provider provider = Provider.getInstance();
        // User and client identity from the Provider singleton go with every request; getUser and
        // getConfig must return non-null values here.
        intent.putExtra("uid", provider.getUser().uid);
        intent.putExtra("client_id", provider.getConfig().clientInfo.clientId);
        intent.putExtra("access_token", provider.getUser().accessToken);
        intent.putExtra("device_id", Provider.getInstance().getDeviceId());
        KeyBuilder builder = new KeyBuilder();
        builder.append(getString(ResUtil.getStringId("m4399_ope_share_trace")));
        intent.putExtra("intent_external_trace", builder.build());
        return intent;
    }

    private boolean isPicOnly() {
        // True only when both link lists are empty and a picture list is not: link sizes 0,0 with
        // picture sizes 2,0 give true, and any link channel gives false.
        return (shareInfo.gameboxPicChannels.size() > 0 || shareInfo.otherPicChannels.size() > 0) && shareInfo.gameboxChannels.size() <= 0 && shareInfo.otherChannels.size() <= 0;
    }

    private Uri getShareUri(Context context, File file) {
        // The authority is the host package name plus .operate.FileProvider, which must match a
        // FileProvider declared in the manifest whose paths cover the pictures directory; read
        // access is granted to the target package.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".operate.FileProvider", file);
        context.grantUriPermission("com.m4399.gamecenter", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        close();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        // Restores the orientation from the hub config that initView overrode, only while the
        // activity is alive.
        if (AppUtils.isActivityAlive(getActivity())) {
            getActivity().setRequestedOrientation(OperateHub.getInstance().getConfig().getOrientation());
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation, matching the enter transition disabled in initView.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
