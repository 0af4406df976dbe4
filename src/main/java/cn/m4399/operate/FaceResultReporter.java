/*
 * Sends the outcome of one face verification to the platform's report endpoint, tagged with the
 * provider's base params, the client id, and the ticket's order and face ids, and hands the parsed
 * reply to the callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpRequest;

/**
 * Reports a face result to the platform.
 */
class FaceResultReporter {
    static final String REPORT_URL = "https://service.operator.example/facedetector/report.html";

    static void report(FaceResult result, FvClient client, FaceVerifyTicket ticket, ResultCallback<ReportResult> callback) {
        HttpRequest.create().url(REPORT_URL)
                .addParams(FaceVerifyEnv.getInstance().baseParams())
                .addParam("appid", client.id)
                .addParam("orderNo", ticket.orderNo)
                .addParam("faceId", ticket.faceId)
                .addParam("code", String.valueOf(result.code))
                .addParam("message", result.message())
                .request(ReportResult.class, callback);
    }
}
