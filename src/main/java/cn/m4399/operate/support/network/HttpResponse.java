/*
 * Holds an HTTP status and its body text as Network returns them, with a code that callers compare
 * to 0 or NO_ANSWER.
 */
package cn.m4399.operate.support.network;

import androidx.annotation.NonNull;

public class HttpResponse {
    /** Code of a request that nothing answered. */
    public static final int NO_ANSWER = -1;

    private final int code;
    private final int httpCode;
    private final String body;

    HttpResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        // Example: 204 gives code 0, 302 and 404 keep their status as the code, and NO_ANSWER
        // stays NO_ANSWER.
        this.code = httpCode == NO_ANSWER ? NO_ANSWER : httpCode / 100 == 2 ? 0 : httpCode;
        this.body = body;
    }

    /** 0 for a 2xx answer, the HTTP status for another, NO_ANSWER when nothing answered. */
    public int code() {
        return code;
    }

    public int httpCode() {
        return httpCode;
    }

    public String body() {
        return body;
    }

    @NonNull
    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", httpCode=" + httpCode + '}';
    }
}
