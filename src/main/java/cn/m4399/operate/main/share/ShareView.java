/*
 * Operations the presenter needs from the share screen; ShareDialogFragment implements them and
 * SharePresenter holds one to call back into.
 */
package cn.m4399.operate.main.share;

import cn.m4399.operate.ResultCallback;

import java.util.ArrayList;

interface ShareView {
    void bindChannels(ShareHelper.ShareInfo info);

    void shareTo(String channel, ShareHelper.ShareInfo info);

    void bindItemClicks(ShareHelper.ShareInfo info, ArrayList<ShareHelper.ShareChannel> internalChannels, ArrayList<ShareHelper.ShareChannel> externalChannels);

    void prepareImage(ShareHelper.ShareInfo shareInfo, ResultCallback<Void> resultCallback);

    void showToast(String toast);
}
