/*
 * Serializes the reports into one JSON array string and passes it through Stats to the platform's
 * log endpoint as the logs param.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Sends log reports to the platform, off the main thread.
 */
public class LogReporter {
    static final String LOG_URL = "https://m.operator.example/openapiv2/log.html";

    public static void report(JSONObject[] reports) {
        Stats.send(LOG_URL, new KeyValueMap<String, String>()
                .with("logs", new JSONArray(Arrays.asList(reports)).toString()));
    }
}
