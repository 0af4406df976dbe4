/*
 * Rules are added in a chain with require and expect and then applied by check, which stops at the
 * first broken rule.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a JSON reply against the rules set on it: keys that must be present and not null, and
 * int fields that must hold a given value.
 */
public class JsonResponseChecker {
    private final List<String> requiredKeys = new ArrayList<>();
    private final KeyValueMap<String, Integer> expectedValues = new KeyValueMap<>();

    public JsonResponseChecker require(String key) {
        requiredKeys.add(key);
        return this;
    }

    public JsonResponseChecker expect(int value, String key) {
        // A second expect for the same key replaces the earlier value.
        expectedValues.with(key, value);
        return this;
    }

    /**
     * A null reply passes no rule.
     */
    public boolean check(JSONObject json) {
        if (json == null) return false;
        for (String key : requiredKeys) {
            // isNull is true for a missing key as well as for a JSON null.
            if (json.isNull(key)) return false;
        }
        for (String key : expectedValues.keySet()) {
            // has is checked first because optInt returns 0 for a missing key, which would wrongly
            // pass an expected 0.
            if (!json.has(key) || json.optInt(key) != expectedValues.get(key)) return false;
        }
        return true;
    }
}
