/*
 * Fetches the share config with the common request params and, on success, opens an AbsActivity
 * hosting ShareDialogFragment with the parsed ShareInfo as a serializable argument; on failure
 * only a toast with the server message appears. The game activity passed in is held until the
 * response arrives and is the one the share screen starts from.
 */
package cn.m4399.operate.main.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Toasts;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The share sheet: loads what the platform lets the game share, then shows it over the game.
 */
public class ShareCenter {
    static final String SHARE_URL = "https://m.operator.example/openapiv2/share-config.html";

    public static void share(final Activity game) {
        HttpRequest.create().url(SHARE_URL)
                .addParams(Provider.getInstance().getBaseParams())
                .request(ShareHelper.ShareInfo.class, new ResultCallback<ShareHelper.ShareInfo>() {
                    @Override
                    public void onResult(ApiResult<ShareHelper.ShareInfo> result) {
                        if (!result.isSuccess()) {
                            Toasts.showText(result.message());
                            return;
                        }
                        // Two levels: the ShareInfo sits in a Bundle under ShareDialogFragment's
                        // key, and that bundle goes under KEY_ARGS next to the fragment class name
                        // under KEY_FRAGMENT.
                        Bundle args = new Bundle();
                        args.putSerializable(ShareDialogFragment.shareEntityKey, result.data());
                        game.startActivity(new Intent(game, AbsActivity.class)
                                .putExtra(AbsActivity.KEY_FRAGMENT, ShareDialogFragment.class.getName())
                                .putExtra(AbsActivity.KEY_ARGS, args));
                    }
                });
    }
}
