/*
 * Fire-and-forget reporting: report and track build a parameter map, and every path ends in send.
 * send adds the base params and runs the request on the SDK executor, so the caller never blocks
 * and the reply is ignored.
 */
package cn.m4399.operate;

import java.util.Map;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * Sends events to the platform's stats path, off the main thread; no answer is awaited.
 */
public class Stats {
    static final String STATS_URL = "https://m.operator.example/openapiv2/stats.html";

    public static void report(int event) {
        // The empty detail is still sent as a parameter.
        report(event, "");
    }

    public static void report(int event, String detail) {
        send(new KeyValueMap<String, String>().with("event", String.valueOf(event)).with("detail", detail));
    }

    public static void track(String action) {
        send(new KeyValueMap<String, String>().with("action", action));
    }

    private static void send(Map<String, String> args) {
        send(STATS_URL, args);
    }

    /** Sends the base params and params to url, off the main thread. */
    static void send(String url, Map<String, String> params) {
        // The request and its base params are built on the calling thread, so they reflect the
        // moment of the call, not the moment the executor runs it.
        final HttpRequest request = HttpRequest.create().url(url)
                .addParams(Provider.getInstance().getBaseParams()).addParams(params);
        Sdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }
}
