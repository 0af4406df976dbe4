/*
 * Talks to the complaint-notice endpoints. fetchNotice asks for the current notice and passes it
 * to the callback as a parsed Notice. sendCloseNotice reports that a notice was closed. Both calls
 * send the provider's base parameters plus the user's state. The close report runs on its own
 * thread and ignores the reply.
 */
package cn.m4399.operate;

import java.util.Map;

import org.json.JSONObject;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.network.HttpRequest;

class ComplaintNotifier {
    static void sendCloseNotice(int noticeId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread, so the request never runs on the caller's thread.
                final Map<String, String> args = Provider.getInstance().getBaseParams();
                args.put("state", Provider.getInstance().getUser().state);
                args.put("nid", String.valueOf(noticeId));

                HttpRequest request = HttpRequest.create();
                request.url("https://m.operator.example/openapiv2/complaint-closeNotice.html");
                request.addParams(args);
                // 无结果回调，不用等待响应
                request.execute();
            }
        }).start();
    }

    static void fetchNotice(ResultCallback<Notice> callback) {
        final Map<String, String> args = Provider.getInstance().getBaseParams();
        args.put("state", Provider.getInstance().getUser().state);

        HttpRequest request = HttpRequest.create();
        request.url("https://m.operator.example/openapiv2/complaint-notice.html");
        request.addParams(args);
        request.request(Notice.class, callback);
    }

    static class Notice implements ConfigParser {
        int id;
        String title;
        String content;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // A reply is accepted only when its code field is 200 and its result field is present
            // and not JSON null.
            return json.optInt("code") == 200 && !json.isNull("result");
        }

        @Override
        public void parse(JSONObject jo) {
            // Missing keys give 0 for id and an empty string for title and content, as optInt and
            // optString do.
            id = jo.optInt("id");
            title = jo.optString("title");
            content = jo.optString("content");
        }
    }
}
