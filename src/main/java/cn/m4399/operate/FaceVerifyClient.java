/*
 * Requests a face verification ticket for an order. It adds these values to the environment's base
 * parameters: the client's platform, app id and group, the user id, the order number, the order's
 * passthrough value and the current time in milliseconds. It posts them and parses the reply as a
 * FaceVerifyTicket for the callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpRequest;

public class FaceVerifyClient {
    // 请求服务端数据
    public void requestVerifyResult(FvClient client, FaceVerifyOrder order, ResultCallback<FaceVerifyTicket> callback) {
        final KeyValueMap<String, String> params = FaceVerifyEnv.getInstance().baseParams();
        params.with("platform", String.valueOf(client.platform))
                .with("appid", client.id)
                .with("group", client.bsType)
                .with("uid", order.uid)
                // for history-result checking
                .with("orderNo", order.orderNo)
                // passthrough to 3rd after face verified
                .with("passthrogh", order.getPassthrough())
                .with("time", String.valueOf(System.currentTimeMillis()));

        final HttpRequest request = HttpRequest.create();
        request.url("https://service.operator.example/facedetector/index.html");
        request.addParams(params);
        request.request(FaceVerifyTicket.class, callback);
    }
}
