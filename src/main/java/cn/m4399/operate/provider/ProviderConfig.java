/*
 * Parses the init response into section objects that are created with the config and filled in
 * place. isSuccess checks the JSON body through JsonResponseChecker for code 200 and a result
 * field; parse then reads each named section from the top level of the JSON.
 */
package cn.m4399.operate.provider;

import org.json.JSONObject;

import cn.m4399.operate.ConfigParser;
import cn.m4399.operate.JsonResponseChecker;

/**
 * The server config that SDK init loads. Missing parts parse to empty values, never null.
 */
public class ProviderConfig implements ConfigParser {
    public final Coupon coupon = new Coupon();
    public final Switch options = new Switch();
    public final GateSwitch gateSwitch = new GateSwitch();
    public final Game game = new Game();
    public final Switch updateStats = new Switch();
    public final ClientInfo clientInfo = new ClientInfo();

    @Override
    public boolean isSuccess(int httpCode, JSONObject json) {
        return new JsonResponseChecker().expect(200, "code").require("result").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        // Absent keys fall back to optString's "" and optBoolean's false; e.g. a response without
        // gateSwitch leaves gateSwitch.enabled false.
        coupon.url = section(json, "coupon").optString("url");
        options.enabled = section(json, "options").optBoolean("enabled");
        gateSwitch.enabled = section(json, "gateSwitch").optBoolean("enabled");
        game.name = section(json, "game").optString("name");
        updateStats.enabled = section(json, "updateStats").optBoolean("enabled");
        clientInfo.clientId = section(json, "clientInfo").optString("clientId");
    }

    private static JSONObject section(JSONObject json, String name) {
        JSONObject o = json.optJSONObject(name);
        // Returning an empty object instead of null lets each line of parse chain an opt call
        // without a null check.
        return o == null ? new JSONObject() : o;
    }

    public static class Switch {
        public boolean enabled;
    }

    public static class GateSwitch extends Switch {
    }

    public static class Coupon {
        public String url;
    }

    public static class Game {
        public String name;
    }

    public static class ClientInfo {
        public String clientId;
    }
}
