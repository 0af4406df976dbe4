/*
 * Robolectric tests that drive CouponCenter.refresh against the fake server from TestSdk. They
 * check the loading dialog, the coupon dialog it gives way to, the parameters posted to the coupon
 * path, the Intents sent to the game-box package and the stats events each button reports. setUp
 * installs a fake game-box activity so that jump Intents have a target. The tests read the
 * server's log of received requests, usually taking the newest entry or the entries after a count
 * taken earlier.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.m4399.operate.coupon.CouponCenter;
import cn.m4399.operate.provider.Provider;

@RunWith(RobolectricTestRunner.class)
public class CouponPopupTest {
    /**
     * The coupon endpoint path, used as the key into the fake server's log of received requests.
     */
    static final String PATH = "/openapiv2/gbcoupon-getNew.html";
    Activity game;

    @Before
    public void setUp() throws Exception {
        game = TestSdk.startGame(new JSONObject());
        // Registers a router activity in the box package with a VIEW/DEFAULT filter for the
        // gamecenter scheme. Deep-link Intents then resolve to it and show up as started
        // activities.
        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Router");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(box);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("gamecenter");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(box, filter);
    }

    /**
     * Builds a coupon reply. ok and cancel are the func values of the two buttons, and a null
     * leaves that button out. btn_x is always an empty object. name carries HTML markup, which the
     * dialog is expected to render as plain text.
     */
    static JSONObject coupon(int type, String ok, String cancel) throws Exception {
        JSONObject config = new JSONObject().put("title", "New coupon").put("btn_x", new JSONObject());
        if (ok != null) config.put("btn_ok", new JSONObject().put("name", "Get").put("func", ok).put("url", "https://box.example/act/123.html"));
        if (cancel != null) config.put("btn_cancel", new JSONObject().put("name", "Later").put("func", cancel));
        return new JSONObject().put("id", 42).put("type", type).put("quota", 5).put("name", "<b>Five</b>")
                .put("desc", "Any game").put("icon_type", 1).put("icon_title", "VIP").put("config", config);
    }

    /**
     * Looks a view up by its resource name and reads its text. It fails if the id is missing from
     * the dialog or is not a TextView.
     */
    static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResUtil.getViewId(id))).getText().toString();
    }

    @Test
    public void aNewCouponPopsUpAndItsButtonOpensTheGameBox() throws Exception {
        TestSdk.server().offerCoupon(TestSdk.GAME_KEY, coupon(1, "jump-to-post-coupon", null));
        CouponCenter.refresh();
        // refresh shows a ProgressDialog at once, before any reply arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // The coupon dialog has replaced the loading dialog once the latest dialog is no longer a
        // ProgressDialog.
        TestSdk.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // First request: last_time is empty and connects is absent, because nothing was stored
        // before.
        Map<String, String> sent = TestSdk.server().received(PATH).get(TestSdk.server().received(PATH).size() - 1);
        assertEquals(TestSdk.GAME_KEY, sent.get("game_key"));
        assertEquals("", sent.get("last_time"));
        assertFalse(sent.containsKey("connects"));

        assertEquals("New coupon", text(dialog, "m4399_ope_id_tv_coupon_dialog_title"));
        // The markup in "<b>Five</b>" is dropped, so only "Five" is displayed.
        assertEquals("Five", text(dialog, "m4399_ope_id_tv_coupon_name"));
        assertEquals("5", text(dialog, "m4399_ope_id_tv_coupon_quota"));
        assertEquals("Get", text(dialog, "m4399_ope_id_btn_coupon_get"));
        assertEquals("VIP", text(dialog, "m4399_ope_new_coupon_icon"));
        // With type 1 and only an ok button, the row that holds the other buttons is hidden.
        assertEquals(View.GONE, dialog.findViewById(ResUtil.getViewId("m4399_ope_id_rl_coupon_btn_parent")).getVisibility());
        // Coupon 42 is recorded as rendered once. Dashes are removed before comparing, so the
        // stored form may contain them.
        assertEquals("{\"42\":1}", Provider.getInstance().getCouponStore().getRenderStatus().toString().replace("-", ""));

        int events = TestSdk.server().received("/openapiv2/stats.html").size();
        TestSdk.tap(dialog.findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_get")));
        // The Get button with func jump-to-post-coupon opens the box package with a coupon post
        // link built from the coupon id 42, and its params extra carries the expected source text.
        Intent jump = shadowOf(game).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter", jump.getPackage());
        assertEquals("gamecenter://coupon/post?id=42", jump.getDataString());
        assertTrue(jump.getStringExtra("params").contains("SDK新券弹窗"));
        // Stats are sent asynchronously, so the test waits for event 36 before checking that its
        // detail records the jump to the box.
        TestSdk.idleUntil(() -> TestSdk.server().received("/openapiv2/stats.html").stream().anyMatch(e -> "36".equals(e.get("event"))));
        assertTrue(TestSdk.server().received("/openapiv2/stats.html").stream()
                .anyMatch(e -> "36".equals(e.get("event")) && e.get("detail").contains("\"goto\":\"box\"")));
        dialog.dismiss();
        TestSdk.idleUntil(() -> !loading.isShowing());

        // The second offer is type 3 with no ok button and a cancel func of "close". The request
        // must now send back a non-empty last_time and the stored connects containing "seq", both
        // kept from the first reply.
        TestSdk.server().offerCoupon(TestSdk.GAME_KEY, coupon(3, null, "close"));
        CouponCenter.refresh();
        TestSdk.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog second = ShadowDialog.getLatestDialog();
        sent = TestSdk.server().received(PATH).get(TestSdk.server().received(PATH).size() - 1);
        assertNotEquals("", sent.get("last_time"));
        assertTrue(sent.get("connects").contains("\"seq\""));
        assertEquals("Later", text(second, "m4399_ope_id_btn_coupon_cancel"));
        // With no ok button the box button stays hidden. The next test shows that the same type
        // with a game-box ok button makes it visible.
        assertEquals(View.GONE, second.findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_box")).getVisibility());
        // A cancel func of "close" dismisses the dialog synchronously on tap.
        TestSdk.tap(second.findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_cancel")));
        assertFalse(second.isShowing());
        TestSdk.awaitLoadingHidden();

        // A third refresh still shows a loading dialog first. The wait ends once a new request has
        // reached the server and that dialog has closed.
        int before = TestSdk.server().received(PATH).size();
        CouponCenter.refresh();
        Dialog none = ShadowDialog.getLatestDialog();
        TestSdk.idleUntil(() -> TestSdk.server().received(PATH).size() > before && !none.isShowing());
        assertTrue(none instanceof ProgressDialog);
    }

    /**
     * Offers a coupon, refreshes, and returns the dialog that follows the loading dialog.
     */
    Dialog pop(JSONObject coupon) {
        TestSdk.server().offerCoupon(TestSdk.GAME_KEY, coupon);
        CouponCenter.refresh();
        TestSdk.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Blocks until the stats endpoint has received an event with the given code, at any position
     * in its log.
     */
    static void awaitEvent(String event) {
        TestSdk.idleUntil(() -> TestSdk.server().received("/openapiv2/stats.html").stream().anyMatch(e -> event.equals(e.get("event"))));
    }

    @Test
    public void eachActionReportsItsEvent() throws Exception {
        Dialog box = pop(coupon(3, "jump-to-game-box-activies", "close_get"));
        assertEquals(View.VISIBLE, box.findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_box")).getVisibility());
        TestSdk.tap(box.findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_box")));
        Intent jump = shadowOf(game).getNextStartedActivity();
        assertEquals("gamecenter://activity?id=123", jump.getDataString());
        assertEquals("SDK新券弹窗", jump.getStringExtra("from"));
        awaitEvent("37");

        // The cancel func close_get shows a success toast, closes the dialog and reports event 39.
        // A plain close through the close icon reports 38, and the box button reports 37.
        TestSdk.tap(box.findViewById(ResUtil.getViewId("m4399_ope_id_btn_coupon_cancel")));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isShowing());
        awaitEvent("39");

        Dialog closing = pop(coupon(2, "close", null));
        TestSdk.tap(closing.findViewById(ResUtil.getViewId("m4399_ope_id_iv_coupon_close")));
        assertFalse(closing.isShowing());
        awaitEvent("38");
    }

    @Test
    public void expiredConnectsAreDroppedAndAnyReplyStoresThem() throws Exception {
        // Stored connects are kept per user, under a key ending in the uid.
        String key = "key_coupon_connects_" + Provider.getInstance().getUser().uid;
        // A connects entry whose cmd carries expire "1" is treated as expired. It is not sent as
        // connects, and the reply overwrites it with a new object that still has a seq but not 9.
        Prefs.putString(key, "{\"seq\":9,\"cmd\":{\"expire\":\"1\"}}");
        CouponCenter.refresh();
        TestSdk.awaitLoadingHidden();
        assertTrue(Prefs.getString(key, "").contains("seq") && !Prefs.getString(key, "").contains("\"seq\":9"));
        Map<String, String> sent = TestSdk.server().received(PATH).get(TestSdk.server().received(PATH).size() - 1);
        assertFalse(sent.containsKey("connects"));

        // An entry without expire is sent verbatim as the connects parameter of the next request.
        Prefs.putString(key, "{\"seq\":7}");
        int before = TestSdk.server().received(PATH).size();
        CouponCenter.refresh();
        TestSdk.awaitLoadingHidden();
        assertEquals("{\"seq\":7}", TestSdk.server().received(PATH).get(before).get("connects"));
    }
}
