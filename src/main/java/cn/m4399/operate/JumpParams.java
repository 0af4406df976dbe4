/*
 * Collects string params in a chain into a JSON array, which PageJumper sends as text.
 */
package cn.m4399.operate;

import org.json.JSONArray;

/**
 * The params a page of the game box is opened with, in order.
 */
public class JumpParams {
    final JSONArray params = new JSONArray();

    public JumpParams addParam(String param) {
        params.put(param);
        return this;
    }
}
