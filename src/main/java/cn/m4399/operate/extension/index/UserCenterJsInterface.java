/*
 * Exposes three calls to page script: ucData hands back the string given at construction, close
 * dismisses the owning dialog, and result turns a code and message into an ApiResult for the
 * callback. Bridge calls arrive on a WebView background thread, so close and result hop to the
 * main thread before touching the dialog or the callback.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * The page bridge opeNativeApi of the user-centre pages: the page's data, closing its dialog, and
 * its result.
 */
public class UserCenterJsInterface {
    private final Activity activity;
    private final AlWebView webView;
    private final Dialog dialog;
    private final String ucData;
    private final ResultCallback<Void> callback;

    public UserCenterJsInterface(Activity activity, AlWebView webView, Dialog dialog, String ucData,
                                 ResultCallback<Void> callback) {
        this.activity = activity;
        this.webView = webView;
        this.dialog = dialog;
        this.ucData = ucData;
        this.callback = callback;
    }

    @JavascriptInterface
    public String ucData() {
        return ucData;
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void result(final int code, final String message) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // A code of 0 counts as success; any other code, e.g. 3, reaches the callback as a
                // failure carrying the page's message.
                callback.onResult(new ApiResult<Void>(code, code == 0, message));
            }
        });
    }
}
