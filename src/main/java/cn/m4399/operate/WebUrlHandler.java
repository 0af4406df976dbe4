/*
 * Checks whether a URL is accepted and handles it in a WebView.
 */
package cn.m4399.operate;

import android.webkit.WebView;

public interface WebUrlHandler extends ValueHandler<String> {

    boolean handle(WebView view, String url);

    boolean accepts(String url);
}
