/*
 * Performs one HttpRequest on the calling thread with HttpURLConnection. Interceptors run first
 * and may change the request; then the url is resolved through DomainManager, sent as a GET or a
 * UTF-8 form POST, and read fully into an HttpResponse. Only I/O failures count as no answer and
 * report the host to DomainManager, so later requests move to its next address. Any HTTP status,
 * even 500, is returned as an answer.
 */
package cn.m4399.operate.support.network;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.m4399.operate.Logger;
import cn.m4399.operate.Sdk;

/**
 * Sends requests: runs the interceptors, resolves the host through DomainManager, and reports a
 * host that does not answer.
 */
public class Network {
    private static final Network INSTANCE = new Network();
    /**
     * Ten seconds each for connecting and for every read wait, not a limit on the whole request.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public static Network getInstance() {
        return INSTANCE;
    }

    HttpResponse perform(HttpRequest request) {
        for (Interceptor interceptor : Sdk.getOptions().networkInterceptors) {
            interceptor.intercept(request);
        }
        // The request keeps its platform url; only the connection uses the resolved address.
        String url = DomainManager.getInstance().lookupUrl(request.url());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestProperty("User-Agent", UserAgent.get());
            // Writing a body with doOutput makes HttpURLConnection send a POST; without params the
            // default GET is sent.
            if (!request.params().isEmpty()) {
                byte[] form = encode(request.params()).getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form);
                }
            }
            int status = conn.getResponseCode();
            // Statuses from 400 up have their body on the error stream; getInputStream throws for
            // them.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            // getErrorStream can return null, for example for a reply without a body, and the body
            // is then an empty string.
            return new HttpResponse(status, in == null ? "" : read(in));
        } catch (IOException e) {
            Logger.warn("request %s: %s", url, e);
            // The host is taken from the request's own url, so a failure on a rewritten url is
            // reported for its platform domain; passing the resolved url lets DomainManager ignore
            // failures on an address it has already left.
            DomainManager.getInstance().reportDomain(Uri.parse(request.url()).getHost(), url, e);
            return new HttpResponse(HttpResponse.NO_ANSWER, null);
        } finally {
            // disconnect runs on every path, after a failure too.
            if (conn != null) conn.disconnect();
        }
    }

    static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = input.read(buf)) > 0; ) out.write(buf, 0, n);
            // Decoded as UTF-8 whatever charset the reply declares.
            return out.toString("UTF-8");
        }
    }
}
