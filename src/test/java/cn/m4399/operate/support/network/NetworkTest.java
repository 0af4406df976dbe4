/*
 * Drives HttpRequest against local PlatformServer instances, which TestSdk.initSdk puts in place
 * of the platform domain, and checks which address each request reaches and what ApiResult its
 * callback gets. The first test reports the domain as down and expects the next request to go to
 * the second address, with one switch notice. The second holds two requests on a socket that never
 * answers and expects the pair to cause a single switch. The third checks that a 403 refusal and a
 * throwing handler become failures, and that a reply without some fields still parses. Each test
 * starts its own servers and stops them at its end.
 */
package cn.m4399.operate.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.TestSdk;
import cn.m4399.operate.provider.ProviderConfig;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final String PATH = "/openapiv2/probe.html";

    /**
     * Sends q=1 with a callback that stores the result in ref, then returns what TestSdk.await
     * gives back for it; the tests use this where one blocking round trip is enough.
     */
    private static ApiResult<ProviderConfig> request() {
        return TestSdk.<ApiResult<ProviderConfig>>await(ref -> HttpRequest.create().url("https://m.operator.example" + PATH)
                .addParam("q", "1").request(ProviderConfig.class, ref::set));
    }

    @Test
    public void aReportedHostMovesItsRequestsToTheNextAddress() throws Exception {
        PlatformServer first = new PlatformServer().start();
        PlatformServer second = new PlatformServer().start();
        List<String> switches = new ArrayList<>();
        TestSdk.initSdk((domain, address) -> switches.add(domain + " " + address),
                first.address(), second.address());

        HttpRequest.create().url("https://m.operator.example" + PATH + "?n=1").execute();
        assertEquals("1", first.received(PATH).get(0).get("n"));

        // After this report, requests for the domain go to the next address given to initSdk. The
        // checks below show that the first server gets no second request and that the listener
        // fires once, with the domain and the second address.
        DomainManager.getInstance().reportDomain("m.operator.example", new Exception("down"));
        HttpRequest.create().url("https://m.operator.example" + PATH + "?n=2").execute();
        assertEquals(1, first.received(PATH).size());
        assertEquals("2", second.received(PATH).get(0).get("n"));
        assertEquals(1, switches.size());
        assertEquals("m.operator.example " + second.address(), switches.get(0));
        first.stop();
        second.stop();
    }

    @Test
    public void requestsThatGetNoAnswerTogetherSwitchTheHostOnce() throws Exception {
        PlatformServer live = new PlatformServer().start();
        live.handle(PATH, p -> PlatformServer.reply(200, "ok", new JSONObject()));
        // Callbacks can arrive on other threads, so both lists are copy-on-write and can be read
        // here without extra locking.
        List<String> switches = new CopyOnWriteArrayList<>();
        List<ApiResult<ProviderConfig>> failed = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try makes
        // accept throw, which ends the thread below.
        try (ServerSocket hung = new ServerSocket(0)) {
            // Drops the first two connections unanswered once both are open, and every later one.
            new Thread(() -> {
                try {
                    // The first connection is held open until the second one arrives, so both
                    // requests are in flight at the same time. This is how the test shows that two
                    // failures at once cause only one switch.
                    Socket first = hung.accept();
                    hung.accept().close();
                    first.close();
                    while (true) hung.accept().close();
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            TestSdk.initSdk((domain, address) -> switches.add(address), "http://127.0.0.1:" + hung.getLocalPort(), live.address());
            for (int i = 0; i < 2; i++) {
                HttpRequest.create().url("https://m.operator.example" + PATH).addParam("q", "1").request(ProviderConfig.class, failed::add);
            }
            // The wait happens inside the try so that the silent socket stays open until both
            // callbacks have run.
            TestSdk.idleUntil(() -> failed.size() == 2);
        }
        // Only the first result is checked as a network error; for the second, the test checks
        // only that it is not a success.
        assertTrue(failed.get(0).isNetworkError());
        assertFalse(failed.get(1).isSuccess());
        assertEquals(Collections.singletonList(live.address()), switches);
        // Once the switch is made, a new request reaches the live server, whose handler answers
        // 200.
        assertTrue(request().isSuccess());
        live.stop();
    }

    @Test
    public void repliesThatTheModelRefusesOrCannotReadAreFailures() throws Exception {
        PlatformServer server = new PlatformServer().start();
        // No switch listener is passed, and there is only one address, so no switch can happen in
        // this test.
        TestSdk.initSdk(null, server.address());

        server.handle(PATH, p -> PlatformServer.reply(403, "no right", null));
        ApiResult<ProviderConfig> refused = request();
        assertFalse(refused.isSuccess());
        assertEquals(403, refused.code());
        assertEquals("no right", refused.message());

        server.handle(PATH, p -> PlatformServer.reply(200, "ok", new JSONObject()
                .put("game", new JSONObject().put("name", "G"))));
        ApiResult<ProviderConfig> ok = request();
        assertTrue(ok.isSuccess());
        assertEquals("G", ok.data().game.name);
        // The reply has no gateSwitch, yet the test reads gateSwitch.enabled without a null check,
        // so ProviderConfig must supply a disabled default.
        assertFalse(ok.data().gateSwitch.enabled);

        // PlatformServer.serve catches the exception and answers HTTP 500 with a JSON body whose
        // code is 500. The result is therefore a server failure with code 500, not a network
        // error.
        server.handle(PATH, p -> { throw new IllegalStateException("broken"); });
        ApiResult<ProviderConfig> broken = request();
        assertFalse(broken.isSuccess());
        assertFalse(broken.isNetworkError());
        assertEquals(500, broken.code());
        server.stop();
    }
}
