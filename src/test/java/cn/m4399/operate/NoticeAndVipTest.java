/*
 * Drives the under-age notice and VIP upgrade dialogs end to end under Robolectric. Each test
 * registers replies on the shared PlatformServer and calls an SDK entry point. It then waits with
 * awaitDialog for the newest shown dialog, taps views by resource name, and checks dialog text and
 * the requests the server recorded. setUp starts a game whose config carries a coupon URL, gives
 * the user a fresh state string and registers the popup that follows the notice. Request counts
 * are read before an action and compared after it, because TestSdk keeps one static server for
 * every test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.extension.person.PersonWebDialog;
import cn.m4399.operate.provider.Provider;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndVipTest {
    Activity game;

    @Before
    public void setUp() throws Exception {
        game = TestSdk.startGame(new JSONObject().put("coupon", new JSONObject().put("url", "https://m.operator.example/coupons.html")));
        // The nanoTime suffix gives each test its own state value; the markUnderAge call further
        // down is keyed by this exact string.
        Provider.getInstance().getUser().state = "st-" + System.nanoTime();
        TestSdk.server().registerPopup(TestSdk.GAME_KEY, new JSONObject("{\"title\":\"Rest\",\"under_age_tip\":\"Too late to play\","
                + "\"btn_ok\":{\"name\":\"Exit\",\"func\":\"exit\"},\"btn_cancel\":{\"name\":\"Later\",\"func\":\"close\"}}"));
    }

    /**
     * Looks the view up by resource name and casts it to TextView; a missing id or a view of
     * another type ends the test with an exception.
     */
    static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResUtil.getViewId(id))).getText().toString();
    }

    /**
     * Idles the main looper until Robolectric's latest dialog is non-null and differs from before.
     * Passing the previous dialog therefore waits for the next one, and passing null waits for any
     * first dialog; the wait gives up after idleUntil's ten seconds.
     */
    static Dialog awaitDialog(Dialog before) {
        TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Three rounds. With a notice registered, show() first displays the notice, and confirming it
     * leads to the popup. After markUnderAge the same call goes straight to the popup, whose Exit
     * button finishes the game. With an adult state, show() still queries complaint-notice but no
     * new dialog appears.
     */
    @Test
    public void theNoticeLeadsToTheUnderAgePopup() throws Exception {
        TestSdk.server().registerNotice(TestSdk.GAME_KEY, new JSONObject().put("id", 5).put("title", "Notice").put("content", "Play less"));
        UnderAgeTipManager.getInstance().show();
        Dialog notice = awaitDialog(null);
        assertEquals("Notice", text(notice, "m4399_id_tv_dialog_title"));
        assertEquals("Play less", text(notice, "m4399_id_tv_dialog_message"));
        // The do-not-tip box is ticked before the positive button, so a closeNotice request
        // carrying notice id 5 is expected next.
        TestSdk.tap(notice.findViewById(ResUtil.getViewId("m4399_ope_id_cb_select_not_tip")));
        TestSdk.tap(notice.findViewById(ResUtil.getViewId("m4399_id_btn_dialog_positive")));
        Dialog popup = awaitDialog(notice);
        assertEquals("Rest", text(popup, "m4399_id_tv_dialog_title"));
        assertEquals("Too late to play", text(popup, "m4399_id_tv_dialog_message"));
        // The closeNotice request may arrive after the popup shows, so the test idles until one
        // with nid 5 is recorded instead of checking at once.
        TestSdk.idleUntil(() -> TestSdk.server().received("/openapiv2/complaint-closeNotice.html").stream()
                .anyMatch(p -> "5".equals(p.get("nid"))));
        // Later is bound to the close func, so the game activity must keep running.
        TestSdk.tap(popup.findViewById(ResUtil.getViewId("m4399_id_btn_dialog_negative")));
        assertFalse(game.isFinishing());

        // Marking this state as under age makes the next show() skip the notice;
        // awaitDialog(popup) makes sure the dialog checked is a new one.
        TestSdk.server().markUnderAge(Provider.getInstance().getUser().state);
        UnderAgeTipManager.getInstance().show();
        Dialog direct = awaitDialog(popup);
        assertEquals("Exit", text(direct, "m4399_id_btn_dialog_positive"));
        // Exit is bound to the exit func, which is expected to finish the game activity.
        TestSdk.tap(direct.findViewById(ResUtil.getViewId("m4399_id_btn_dialog_positive")));
        assertTrue(game.isFinishing());

        // With an adult state the test waits for the notice query to be sent, then expects no
        // dialog newer than the earlier direct one.
        Provider.getInstance().getUser().state = "adult";
        int asked = TestSdk.server().received("/openapiv2/complaint-notice.html").size();
        UnderAgeTipManager.getInstance().show();
        TestSdk.idleUntil(() -> TestSdk.server().received("/openapiv2/complaint-notice.html").size() > asked);
        // This extra idle lets the reply to the query be handled before the check, so a dialog it
        // opened would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(direct, ShadowDialog.getLatestDialog());
    }

    /**
     * Seven upgrade items fill the grid. Tapping the equity text shows the close icon and sets the
     * grid to 208 dp. The get button dismisses the upgrade, opens a PersonWebDialog on the
     * configured URL and sends one read request and one coupon request.
     */
    @Test
    public void theVipUpgradeOpensThePersonPageAndMarksItRead() throws Exception {
        JSONArray items = new JSONArray();
        for (String name : new String[]{"A", "B", "C", "D", "E", "F", "G"}) items.put(new JSONObject().put("name", name));
        TestSdk.server().registerUpgrade(TestSdk.GAME_KEY, new JSONObject().put("title", "Now V4").put("desc", "More gifts")
                .put("button_text", "Get them").put("items", items).put("url", "https://m.api.example/vip.html"));
        VipData.showUpgrade(game);
        Dialog upgrade = awaitDialog(null);
        assertEquals("Now V4", text(upgrade, "m4399_ope_vip_upgrade_dialog_tv_title"));
        GridView grid = upgrade.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_gridview"));
        assertEquals(7, grid.getAdapter().getCount());

        TestSdk.tap(upgrade.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_tv_equity")));
        assertEquals(View.VISIBLE, upgrade.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_close")).getVisibility());
        assertEquals(ResUtil.dpToPx(208), grid.getLayoutParams().height);

        int coupons = TestSdk.server().received("/openapiv2/gbcoupon-getNew.html").size();
        int reads = TestSdk.server().received("/openapiv2/boxVip-read.html").size();
        TestSdk.tap(upgrade.findViewById(ResUtil.getViewId("m4399_ope_id_btn_vip_upgrade_get")));
        assertFalse(upgrade.isShowing());
        Dialog person = ShadowDialog.getLatestDialog();
        assertTrue(person instanceof PersonWebDialog);
        // The url host m.api.example is one of TestSdk.DOMAINS, which initSdk maps to the local
        // server, so the page loaded is the server address plus the path.
        assertEquals(TestSdk.address() + "/vip.html",
                shadowOf((WebView) person.findViewById(ResUtil.getViewId("m4399_ope_id_webview"))).getLastLoadedUrl());
        // The counts taken before the tap plus one mean exactly one new read request and one new
        // coupon request are awaited.
        TestSdk.lastReceived("/openapiv2/boxVip-read.html", reads + 1);
        TestSdk.lastReceived("/openapiv2/gbcoupon-getNew.html", coupons + 1);
        // The test ends only after the loading dialog is gone, so no pending reply is left behind.
        TestSdk.awaitLoadingHidden();
    }

    /**
     * With only two items, tapping the spread icon leaves the grid height unchanged, and closing
     * still sends one read request. Notice.isSuccess is then expected to accept a code 200 body
     * only when result is an object, not when it is null.
     */
    @Test
    public void gridsUnderThreeItemsKeepTheirHeightAndNoticesNeedAResult() throws Exception {
        TestSdk.server().registerUpgrade(TestSdk.GAME_KEY, new JSONObject().put("items", new JSONArray("[{\"name\":\"A\"},{\"name\":\"B\"}]")));
        VipData.showUpgrade(game);
        Dialog upgrade = awaitDialog(null);
        GridView grid = upgrade.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_gridview"));
        int height = grid.getLayoutParams().height;
        int reads = TestSdk.server().received("/openapiv2/boxVip-read.html").size();
        TestSdk.tap(upgrade.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_spread")));
        assertEquals(height, grid.getLayoutParams().height);
        TestSdk.tap(upgrade.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_iv_close")));
        TestSdk.lastReceived("/openapiv2/boxVip-read.html", reads + 1);
        TestSdk.awaitLoadingHidden();

        ComplaintNotifier.Notice notice = new ComplaintNotifier.Notice();
        assertFalse(notice.isSuccess(200, new JSONObject("{\"code\":200,\"result\":null}")));
        assertTrue(notice.isSuccess(200, new JSONObject("{\"code\":200,\"result\":{}}")));
    }
}
