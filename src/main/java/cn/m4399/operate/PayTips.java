/*
 * Loads payment tips for the current order's channel and status, and keeps the last successful
 * result for getDetail and getTipsText. fetchTips clears the stored tips first, so both getters
 * return null until a new reply succeeds. A reply counts as a success only if it has a result
 * field; the parsed model is then stored and passed on to the callback.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.HttpRequest;

public class PayTips {
    private TipsModel tips;

    public String getDetail() {
        // An empty detail string is returned as null, the same as having no tips.
        return (tips == null || TextUtils.isEmpty(tips.detail)) ? null : tips.detail;
    }

    public void fetchTips(final ResultCallback<TipsModel> callback) {
        tips = null;

        final AppManager manager = AppManager.getInstance();
        int status = manager.getStatus().code;
        // 状态 4~10 按 3 上报
        status = (status > 3 && status < 11) ? 3 : status;

        final HttpRequest request = HttpRequest.create();
        request.url("https://m.operator.example/openapiv2/pay-tips.html");
        request.addParam("channel_id", manager.getOrder().getChannelId());
        request.addParam("status", String.valueOf(status));
        request.request(TipsModel.class, new ResultCallback<TipsModel>() {
            @Override
            public void onResult(ApiResult<TipsModel> r) {
                if (r.isSuccess()) {
                    tips = r.data();
                    // On failure the stored tips stay null and the original result is forwarded as
                    // it is.
                    callback.onResult(new ApiResult<>(ApiResult.SUCCESS, tips));
                } else {
                    callback.onResult(r);
                }
            }
        });
    }

    public String getTipsText() {
        if (tips == null || tips.tipList == null) {
            return null;
        } else {
            final StringBuilder sb = new StringBuilder();
            final JSONArray list = tips.tipList;
            // Worked: a single tip is returned without a number; tips "a" and "b" give
            // "1、a<br>2、b"; an empty array gives an empty string.
            int i = 0, count = list.length();
            // 一条tip不显示编号
            if (count == 1) {
                return list.optString(i);
            }
            for (; i < count; i++) {
                // 第二条后换行
                if (i != 0) {
                    sb.append("<br>");
                }
                // 分类编号
                sb.append(i + 1).append("、");
                // 分条显示
                sb.append(list.optString(i));
            }

            return sb.toString();
        }
    }

    public static class TipsModel implements ConfigParser {
        String detail;
        JSONArray tipList;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            JsonResponseChecker checker = new JsonResponseChecker();
            checker.require("result");
            return checker.check(json);
        }

        @Override
        public void parse(JSONObject jo) {
            detail = jo.optString("detail");
            tipList = jo.optJSONArray("tips");
        }

        @NonNull
        @Override
        public String toString() {
            return "UiModel{" +
                    "detail='" + detail + '\'' +
                    ", tips=" + tipList +
                    '}';
        }
    }
}
