/*
 * Builds a request with chainable setters and sends it through Network, either on the calling
 * thread with execute or in the background with request, which turns the HttpResponse into an
 * ApiResult through toResult. The params map decides the method: empty means GET, and any entry
 * makes it a form POST. Interceptors get this same object and may change url and params before
 * sending.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ConfigParser;
import cn.m4399.operate.Instantiator;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Sdk;

/**
 * A request to the platform: GET without params, else a form POST.
 */
public class HttpRequest {
    private String url;
    /**
     * LinkedHashMap keeps params in insertion order, so the form body lists them in the order they
     * were added; adding a name twice keeps its first position with the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public String url() {
        return url;
    }

    public HttpRequest addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public HttpRequest addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public Map<String, String> params() {
        return params;
    }

    /** Sends the request on the calling thread. */
    public HttpResponse execute() {
        return Network.getInstance().perform(this);
    }

    /**
     * Sends the request on the SDK executor and answers on the main thread: the parsed model when
     * its isSuccess accepts the reply, else a failure with the reply's code and message, or a
     * network error when nothing answered.
     */
    public <T extends ConfigParser> void request(final Class<T> model, final ResultCallback<T> callback) {
        // The Handler is bound to the main looper, not to the calling thread, so the callback
        // always runs on the main thread whatever thread calls request.
        final Handler main = new Handler(Looper.getMainLooper());
        Sdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // execute blocks the executor thread until the reply arrives or the timeouts in
                // Network end the wait.
                final ApiResult<T> result = toResult(execute(), model);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    static <T extends ConfigParser> ApiResult<T> toResult(HttpResponse response, Class<T> model) {
        // No answer, such as a timeout or a refused connection, becomes CODE_NETWORK_ERROR without
        // reading the body, which is null then.
        if (response.code() == HttpResponse.NO_ANSWER) {
            return new ApiResult<>(ApiResult.CODE_NETWORK_ERROR, false,
                    ResUtil.getStringId("m4399_network_error_no_connection"));
        }
        JSONObject json;
        try {
            json = new JSONObject(response.body());
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an HTML error page, fails with the HTTP
            // status as its code.
            return new ApiResult<>(response.httpCode(), false,
                    ResUtil.getStringId("m4399_network_error_bad_reply"));
        }
        // code and message come from the reply body, not from the HTTP status; missing keys read
        // as 0 and an empty string.
        ApiResult<T> reply = new ApiResult<>(json.optInt("code"), true, json.optString("message"));
        T parser = Instantiator.newInstance(model);
        // The model decides success from the HTTP status and the whole reply; a model that cannot
        // be created fails the same way as a rejected reply.
        if (parser != null && parser.isSuccess(response.httpCode(), json)) {
            JSONObject result = json.optJSONObject("result");
            // A missing result object is parsed as an empty one, so parse never receives null
            // here.
            parser.parse(result == null ? new JSONObject() : result);
            return new ApiResult<>(reply, parser);
        }
        // A rejected reply keeps the server's code and message.
        return new ApiResult<>(reply.code(), false, reply.message());
    }
}
