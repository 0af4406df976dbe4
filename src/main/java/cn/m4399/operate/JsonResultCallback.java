package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Callback that receives a channel name and its JSON payload in onResponse.
 */
public interface JsonResultCallback {
  void onResponse(String channel, JSONObject json);
}
