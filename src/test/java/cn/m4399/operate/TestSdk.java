/*
 * Shared helpers that start the SDK and drive Robolectric's main looper for the other tests.
 * server lazily starts one PlatformServer for the whole process, and initSdk resets Sdk's static
 * state before every init and points all DOMAINS at the given addresses. startGame adds a
 * registered game, a fresh user and an initialised OperateHub. The waiting helpers all rest on
 * idleUntil, which idles the main looper until a condition holds or ten seconds pass.
 */
package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.UserModel;
import platform.PlatformServer;

/**
 * Starts the SDK as a game does, over the test's application, pointed at the platform stand-in.
 */
public final class TestSdk {
    /**
     * Game key that startGame registers on the server and that tests expect in requests.
     */
    public static final String GAME_KEY = "game-key-1";
    /**
     * Host names the SDK may call; initSdk maps each one to the same addresses.
     */
    static final String[] DOMAINS = {"m.operator.example", "m.sdk-api.example", "m.api.example",
            "service.operator.example", "charge.vendor.example", "pay.vendor.example"};
    /**
     * Created on first use and not stopped here, so recorded requests pile up across tests.
     */
    private static PlatformServer server;

    public static PlatformServer server() {
        try {
            if (server == null) server = new PlatformServer().start();
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new java.io.UncheckedIOException(e);
        }
        return server;
    }

    public static String address() {
        return server().address();
    }

    /** An address nothing listens on. */
    public static String deadAddress() throws IOException {
        // Port 0 lets the OS choose a free port; the socket is closed on return, so the port is
        // left unbound.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /** Sdk.init runs once per process: undo it, then init with every domain at addresses. */
    public static void initSdk(HostSwitcher.Listener listener, String... addresses) throws Exception {
        // Clearing appContext and the private static options by reflection undoes the earlier
        // init, so Sdk.init accepts the new options.
        Sdk.appContext = null;
        Field options = Sdk.class.getDeclaredField("options");
        options.setAccessible(true);
        options.set(null, null);
        // Every domain gets the same array of addresses; with one address, all six DOMAINS reach
        // that one server.
        String[][] hosts = new String[DOMAINS.length][];
        for (int i = 0; i < hosts.length; i++) hosts[i] = addresses;
        Sdk.init(new Sdk.Options(RuntimeEnvironment.getApplication()).setSdkName("operate")
                .setSdkVersion("2.0.0").setAppId("300011").setHosts(hosts, DOMAINS, listener));
    }

    /** The SDK started over a game activity with the stand-in's config for GAME_KEY. */
    public static Activity startGame(JSONObject config) throws Exception {
        initSdk(null, server().address());
        server().registerGame(GAME_KEY, config);
        // A new UserModel drops any user state set by earlier tests.
        Provider.getInstance().setUser(new UserModel());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ApiResult<Void> result = TestSdk.<ApiResult<Void>>await(ref ->
                OperateHub.getInstance().init(game,
                        new OperateConfig.Builder(game).setGameKey(GAME_KEY).build(), ref::set));
        // A failed init throws with the ApiResult, so no test runs over a half-started SDK.
        if (!result.isSuccess()) throw new AssertionError(result);
        return game;
    }

    public interface Call<T> {
        void run(AtomicReference<T> ref);
    }

    /** Runs call, then idles the main looper until it set the reference. */
    public static <T> T await(Call<T> call) {
        AtomicReference<T> ref = new AtomicReference<>();
        call.run(ref);
        // The reference starts null, so a call that never sets it, or sets null, ends in the
        // timeout.
        idleUntil(() -> ref.get() != null);
        return ref.get();
    }

    /** Clicks v as a user can: only while it shows. */
    public static void tap(View v) {
        if (!v.isShown()) throw new AssertionError("not shown: " + v);
        v.performClick();
    }

    public static void idleUntil(BooleanSupplier done) {
        // A wall-clock limit of ten seconds; between idles, Thread.yield gives background threads
        // a turn to deliver replies.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Idles until no loading dialog shows: the reply that hides it was handled. */
    public static void awaitLoadingHidden() {
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The params of the last request to path, once one arrived. */
    public static Map<String, String> lastReceived(String path, int count) {
        idleUntil(() -> server().received(path).size() >= count);
        // Index count - 1 picks the request at that position, which is the last one only if no
        // later request has arrived.
        return server().received(path).get(count - 1);
    }
}
