/*
 * Sends a trace map to the trace path through Stats.send, which adds the base params and runs the
 * request on the SDK executor.
 */
package cn.m4399.operate;

import java.util.Map;

/**
 * Sends traces to the platform, off the main thread.
 */
public class TraceReporter {
    static final String TRACE_URL = "https://m.operator.example/openapiv2/trace.html";

    public static void send(Map<String, String> trace) {
        Stats.send(TRACE_URL, trace);
    }
}
