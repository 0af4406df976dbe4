/*
 * Every instance is configured the same way at construction: JavaScript and DOM storage on, and a
 * WebViewClient that offers each navigation to the registered WebUrlHandlers in the order they
 * were added. callJs builds a call script from its arguments and evaluates it without waiting for
 * a result. ChromeClient only keeps the view for subclasses to use.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.WebUrlHandler;

/**
 * The SDK's WebView: scripts on, page bridges by name, calls into the page, and urls handed to the
 * WebUrlHandlers that accept them before the page loads them.
 */
public class AlWebView extends WebView {
    private final List<WebUrlHandler> urlHandlers = new ArrayList<>();

    @SuppressLint("SetJavaScriptEnabled")
    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first handler that accepts the url decides: its handle result is returned,
                // and later handlers are not asked.
                for (WebUrlHandler handler : urlHandlers) {
                    if (handler.accepts(url)) return handler.handle(view, url);
                }
                // false lets the WebView load the url itself.
                return false;
            }
        });
    }

    public void addUrlHandler(WebUrlHandler handler) {
        urlHandlers.add(handler);
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object bridge, String name) {
        addJavascriptInterface(bridge, name);
    }

    /** Calls function(args…) in the page, each argument as a string. */
    public void callJs(String function, Object... args) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) script.append(',');
            // Each argument goes through String.valueOf and JSONObject.quote, so it reaches the
            // page as a quoted, escaped string. Example: callJs("onPay", 3, null) evaluates
            // onPay("3","null").
            script.append(JSONObject.quote(String.valueOf(args[i])));
        }
        // The null callback discards the script's result; evaluateJavascript has to be called on
        // the UI thread.
        evaluateJavascript(script.append(')').toString(), null);
    }

    public static class ChromeClient extends WebChromeClient {
        protected final AlWebView webView;

        public ChromeClient(AlWebView webView) {
            this.webView = webView;
        }
    }
}
