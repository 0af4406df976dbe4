/*
 * Covers SDK start-up and the helpers that depend on it: loading the game config from the local
 * server, logging, failure for an unknown game key, key building and update stats. config builds
 * the JSON the server returns for the game, holding a game name and an updateStats switch. Tests
 * go through TestSdk.startGame or initSdk, so each one begins from a freshly initialised SDK.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.m4399.operate.provider.Provider;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    private static JSONObject config(boolean updateStats) throws Exception {
        return new JSONObject().put("game", new JSONObject().put("name", "Tanks"))
                .put("updateStats", new JSONObject().put("enabled", updateStats));
    }

    /**
     * After init the provider holds the configured game name and the game activity, and the config
     * request carried the game key. An activity created later then becomes the tracked one.
     */
    @Test
    public void initLoadsTheProviderConfigAndTracksTheGame() throws Exception {
        Activity game = TestSdk.startGame(config(false));

        assertEquals("Tanks", Provider.getInstance().getConfig().game.name);
        assertSame(game, Provider.getInstance().getActivity());
        assertEquals(TestSdk.GAME_KEY,
                TestSdk.server().received("/openapiv2/sdk-config.html").get(0).get("game_key"));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(next, Provider.getInstance().getActivity());
    }

    @Test
    public void logCallsWriteTheTagAndTheMessage() {
        // Debug logging is on only around the call and is switched off again for later tests; the
        // last entry under the tag is expected to join the tag and the message with a colon.
        Logger.setDebuggable(true);
        Sdk.log("game", "ready");
        Logger.setDebuggable(false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("M4399-OPE");
        assertEquals("game: ready", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void unknownGameFailsWithThePlatformsCode() throws Exception {
        // Init with a key the server does not know; the result is expected to carry the server's
        // 404 code and message.
        TestSdk.initSdk(null, TestSdk.server().address());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ApiResult<Void> result = TestSdk.<ApiResult<Void>>await(ref ->
                OperateHub.getInstance().init(game, new OperateConfig.Builder(game).setGameKey("nobody").build(), ref::set));

        assertFalse(result.isSuccess());
        assertEquals(404, result.code());
        assertEquals("unknown game", result.message());
    }

    @Test
    public void keyBuilderJoinsGameKeyAndGameName() throws Exception {
        TestSdk.startGame(config(false));

        // The key is sdk, the game key, the configured game name and the appended part, joined by
        // dashes.
        assertEquals("sdk-" + TestSdk.GAME_KEY + "-Tanks-share", new KeyBuilder().append("share").build());
    }

    @Test
    public void updateStatsReachThePlatformOnlyWhileEnabled() throws Exception {
        String path = "/openapiv2/stats.html";
        TestSdk.startGame(config(false));
        int before = TestSdk.server().received(path).size();
        UpdateStats.trackInstall();
        UpdateStats.trackUpdateClick(1);

        TestSdk.startGame(config(true));
        UpdateStats.trackInstall();
        UpdateStats.trackUpdateClick(1);
        TestSdk.lastReceived(path, before + 3);
        Set<String> actions = new HashSet<>();
        for (Map<String, String> params : TestSdk.server().received(path).subList(before, before + 3)) {
            actions.add(params.get("action"));
            assertEquals(TestSdk.GAME_KEY, params.get("game_key"));
        }
        assertEquals(new HashSet<>(Arrays.asList("dujia-update-inside-install", "dujia-update-game",
                "dujia-update-yxh-label")), actions);
    }
}
