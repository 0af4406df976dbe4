/*
 * Drives the recharge flow end to end under Robolectric: each test starts a game activity,
 * registers the recharge payload in DATA with the test server, opens RechargeActivity through
 * AppManager and then taps views, list rows and dialogs found by resource name. Results reach the
 * shared outcome reference through the callback handed to recharge, and are checked only after
 * onDestroy is called by hand, since finishing alone does not destroy an activity here. Requests
 * the page sends are read back from the server's record of /v3/netpay/pay. Asynchronous polling is
 * driven by advanceUntil, which mixes real sleeps with jumps of the main looper clock.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppManager;
import cn.m4399.operate.CardPayRequest;
import cn.m4399.operate.PayResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.TestSdk;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.recharge.status.PayStatusFragment;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /**
     * Recharge payload served for the game key: five channels, where 39 is preselected, 222 is
     * folded behind the expander with its own title, and 77 is marked unavailable and listed as
     * disabled; a Youbi balance of 10 against a 6 yuan order; one coupon worth 5; a VIP score of
     * 150 out of 600 needed; and retain texts for the back dialog. Tests copy and edit it rather
     * than change it.
     */
    public static final String DATA = "{\"channel\":\"39\",\"channels\":[{\"id\":\"0\",\"name\":\"Youbi\"},"
            + "{\"id\":\"39\",\"name\":\"Alipay\",\"label\":\"-1\"},{\"id\":\"54\",\"name\":\"WeChat\"},"
            + "{\"id\":\"222\",\"name\":\"Card\",\"title\":\"Game card\",\"folded\":true},{\"id\":\"77\",\"name\":\"Union\",\"available\":false}],"
            + "\"disabled\":[\"77\"],\"youbi_balance\":10,\"pay_descs\":{\"39\":\"Alipay desc\"},"
            + "\"retain\":{\"title\":\"Stay?\",\"positive\":\"Leave\",\"negative\":\"Stay\",\"content\":\"A gift waits\","
            + "\"know_text\":\"Know more\",\"know_url\":\"https://m.operator.example/know.html\"},"
            + "\"coupons\":[{\"id\":\"c1\",\"money\":5,\"name\":\"Five off\",\"period\":\"2026-12-31\",\"icon_type\":1,\"icon_text\":\"VIP\"}],"
            + "\"vip\":{\"level\":3,\"level_name\":\"V3\",\"level_type\":2,\"score\":150,\"need_score\":600,\"title\":\"VIP 3\"},"
            + "\"skin\":{\"enabled\":true,\"level\":\"V3\",\"level_index\":\"1\",\"levels\":{\"1\":{\"score\":0},\"2\":{\"score\":200,\"gift\":7}},"
            + "\"desc_format\":\"Gift %d\",\"score_keys\":[\"gift\"],\"multiplier\":2}}";

    /**
     * Game activity the SDK is started from; recharge reads its next started activity to find the
     * recharge intent.
     */
    Activity game;
    RechargeActivity page;
    /**
     * Receives every result the SDK reports to the game; a later report overwrites an earlier one,
     * so tests that recharge twice only see the latest.
     */
    final AtomicReference<ApiResult<PayResult>> outcome = new AtomicReference<>();

    /**
     * Builds an info provider with a fixed name and key and the given secret; setUp passes the
     * same secret to the server, so the server and the SDK share one secret.
     */
    public static Sdk.AppInfoProvider secret(String secret) {
        return new Sdk.AppInfoProvider() {
            public String name() {
                return "game";
            }

            public String getAppSecret() {
                return secret;
            }

            public String getAppKey() {
                return "k";
            }
        };
    }

    /** Starts recharge for order as a game does, and shows its activity. */
    public static RechargeActivity recharge(Activity game, CardPayRequest order, AtomicReference<ApiResult<PayResult>> outcome) {
        // The callback stores the result in outcome; at this point the activity is only requested
        // from game, not yet running.
        AppManager.getInstance().recharge(game, order, outcome::set);
        // The start is not immediate, so wait until an intent is queued; peek leaves it in place
        // and the get below consumes it.
        TestSdk.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        // setup runs create, start and resume on the intent the game sent, so RechargeActivity
        // sees the same extras.
        ActivityController<RechargeActivity> c = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // Flushes tasks the activity posted while starting, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Every test begins on the channel page of a 6 yuan order for 60 gems, with the server and the
     * SDK sharing one app secret.
     */
    @Before
    public void setUp() throws Exception {
        game = TestSdk.startGame(new JSONObject());
        TestSdk.server().registerRecharge(TestSdk.GAME_KEY, new JSONObject(DATA));
        TestSdk.server().setAppSecret("s3cret");
        Sdk.setInfoProvider(secret("s3cret"));
        page = recharge(game, new CardPayRequest("60 gems", 6), outcome);
    }

    /**
     * Looks up a TextView by resource name in the current page; it is null when the current screen
     * lacks it, which one advanceUntil condition checks for.
     */
    TextView text(String id) {
        return page.findViewById(ResUtil.getViewId(id));
    }

    ListView channels() {
        ListView list = page.findViewById(ResUtil.getViewId("m4399_ope_pay_channel_list"));
        // Robolectric does not lay out list rows by itself; populateItems builds them so
        // getChildAt returns real rows, and tests call channels() again after clicks to read the
        // refreshed rows.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Reads the name label of visible row i, so a folded channel only gets an index after the
     * expander is tapped.
     */
    static String rowName(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(ResUtil.getViewId("m4399_ope_pay_channel_name"))).getText().toString();
    }

    /**
     * Fragment currently placed in the content view, which tells which recharge screen is showing.
     */
    Object top() {
        return page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Lets background work finish, then moves the clock 2 s, until done. */
    public static void advanceUntil(BooleanSupplier done) {
        // Wall-clock limit of 20 s, independent of the simulated clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The real sleep gives worker threads time to finish before the looper runs what
                // they posted.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs main-looper tasks due within just over 2 s, so a repeating task posted 2 s
            // ahead fires once per pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        }
    }

    /**
     * The progress 25 matches score 150 of need_score 600, and Gift 7 matches desc_format filled
     * with the gift of level 2. Of five channels four rows show: Card is folded, Union stays but
     * is dimmed to alpha 0.5, and Alipay is activated because DATA names 39 as the channel.
     */
    @Test
    public void theChannelPageShowsTheOrderTheVipAndTheChannels() throws Exception {
        assertEquals("4399充值", text("m4399_ope_id_title").getText().toString());
        assertEquals("60 gems", text("m4399_ope_pay_order_commodity").getText().toString());
        assertEquals("6元", text("m4399_ope_pay_order_amount").getText().toString());
        assertEquals("立即支付", text("m4399_ope_pay_view_confirm_text").getText().toString());
        assertEquals("V3 ", text("m4399_ope_pay_vip_level").getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_upgrade_icon_iv")).getVisibility());
        assertEquals(25, ((ProgressBar) page.findViewById(ResUtil.getViewId("m4399_ope_upd_progress"))).getProgress());
        assertEquals("Gift 7", text("m4399_ope_pay_vip_desc").getText().toString());

        ListView list = channels();
        assertEquals(4, list.getCount());
        assertEquals("Youbi (余额10)", rowName(list, 0));
        assertTrue(list.getChildAt(1).isActivated());
        assertEquals(0.5f, list.getChildAt(3).findViewById(ResUtil.getViewId("m4399_ope_pay_channel_name")).getAlpha(), 0);
        assertEquals(1f, list.getChildAt(0).findViewById(ResUtil.getViewId("m4399_ope_pay_channel_name")).getAlpha(), 0);

        // Tapping the dimmed Union row leaves the order on 39; tapping WeChat moves it to 54 and
        // moves the activated state with it.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals("39", AppManager.getInstance().getOrder().getChannelId());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("54", AppManager.getInstance().getOrder().getChannelId());
        assertTrue(channels().getChildAt(2).isActivated());
        assertFalse(channels().getChildAt(1).isActivated());

        // The expander hides itself and reveals the folded Card as a fifth row.
        TestSdk.tap(text("m4399_ope_pay_channel_expander"));
        assertEquals(View.GONE, text("m4399_ope_pay_channel_expander").getVisibility());
        assertEquals("Card", rowName(channels(), 4));

        // The title action opens the FAQ screen, which is only in place after idling the main
        // looper.
        TestSdk.tap(page.findViewById(ResUtil.getViewId("m4399_ope_id_title_action")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof FaqFragment);
    }

    /**
     * Adds channel 68, for which the page has no screen, as the fifth row. Choosing it shows a
     * failure toast, and confirming afterwards sends no pay request even after 3 s; choosing
     * WeChat then pays with pay_type 54.
     */
    @Test
    public void aChannelWithoutAScreenIsRefusedAndPaysNothing() throws Exception {
        JSONObject data = new JSONObject(DATA);
        data.getJSONArray("channels").put(new JSONObject().put("id", "68").put("name", "Bank"));
        TestSdk.server().registerRecharge(TestSdk.GAME_KEY, data);
        page = recharge(game, new CardPayRequest("60 gems", 6), outcome);
        ListView list = channels();
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("支付渠道创建失败", ShadowToast.getTextOfLatestToast());
        // Counted before confirming, so the check below catches any request the refused choice
        // would send.
        int pays = TestSdk.server().received("/v3/netpay/pay").size();
        confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(pays, TestSdk.server().received("/v3/netpay/pay").size());

        list.performItemClick(list.getChildAt(2), 2, 2);
        confirm();
        advanceUntil(() -> top() instanceof PayStatusFragment);
        assertEquals("54", lastPay().get("pay_type"));
    }

    /**
     * Parameters of the latest pay request; throws if none was sent.
     */
    static Map<String, String> lastPay() {
        java.util.List<Map<String, String>> all = TestSdk.server().received("/v3/netpay/pay");
        return all.get(all.size() - 1);
    }

    /**
     * Invokes the first public method with the given name on a JavaScript bridge, ignoring
     * overloads. setAccessible is needed because a public method of a non-public class cannot be
     * invoked reflectively otherwise.
     */
    static Object call(Object bridge, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Advances 3 s of simulated time first so work queued by the previous step has run before the
     * confirm text is tapped.
     */
    void confirm() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSdk.tap(text("m4399_ope_pay_view_confirm_text"));
    }

    /**
     * The Alipay request carries ac coupon, pay_type 39 and a 10 character sign. The status page
     * shows the processing text until the server marks the order paid; the next poll then shows
     * success and tips. Closing finishes the page, and a success result with the same order id
     * reaches the game after onDestroy.
     */
    @Test
    public void payingPollsTheOrderUntilTheStandInMarksItPaid() throws Exception {
        confirm();
        advanceUntil(() -> top() instanceof PayStatusFragment);
        Map<String, String> sent = lastPay();
        assertEquals("coupon", sent.get("ac"));
        assertEquals("39", sent.get("pay_type"));
        assertEquals(10, sent.get("sign").length());
        assertEquals("订单处理中", text("m4399_ope_pay_status_text").getText().toString());

        // Order id the SDK got back from the pay request, used to tell the server which order to
        // mark paid.
        String order = AppManager.getInstance().getPayResult().data().orderId;
        TestSdk.server().markPaid(order);
        advanceUntil(() -> "支付成功".contentEquals(text("m4399_ope_pay_status_text").getText()));
        advanceUntil(() -> text("m4399_ope_pay_status_tips").getText().length() > 0);
        assertEquals("1、Paid\n2、Ask the service desk with order 39", text("m4399_ope_pay_status_tips").getText().toString());
        TestSdk.tap(text("m4399_ope_pay_status_close"));
        assertTrue(page.isFinishing());
        // Finishing alone does not destroy an activity under Robolectric, and the checks on
        // outcome below depend on destruction having run.
        page.onDestroy();
        assertTrue(outcome.get().isSuccess());
        assertEquals(order, outcome.get().data().orderId);
    }

    /**
     * Closing the status page while the order is unpaid reports code 2, not success, with the
     * pending order id. The second run waits for the tips before closing and expects the
     * processing text as the message.
     */
    @Test
    public void leavingTheStatusPageGivesTheGameTheLastStatus() throws Exception {
        confirm();
        // idleUntil is enough here, since the page is closed without waiting for any poll.
        TestSdk.idleUntil(() -> top() instanceof PayStatusFragment);
        TestSdk.tap(text("m4399_ope_pay_status_close"));
        page.onDestroy();
        assertEquals(2, outcome.get().code());
        assertFalse(outcome.get().isSuccess());
        assertEquals(AppManager.getInstance().getPayResult().data().orderId, outcome.get().data().orderId);

        page = recharge(game, new CardPayRequest("60 gems", 6), outcome);
        confirm();
        // The status view is null until the status screen replaces the channel page, so the null
        // check comes first.
        advanceUntil(() -> text("m4399_ope_pay_status_tips") != null && text("m4399_ope_pay_status_tips").getText().length() > 0);
        TestSdk.tap(text("m4399_ope_pay_status_close"));
        page.onDestroy();
        assertEquals(2, outcome.get().code());
        assertEquals("订单处理中", outcome.get().message());
    }

    /**
     * Paying 6 from a balance of 10 with Youbi sends ac exchange and succeeds. On the next page
     * the Youbi row is dimmed, and driving its payer directly must fail with the insufficient
     * balance message and send no request.
     */
    @Test
    public void youbiIsExchangedOnlyWithBalanceEnough() throws Exception {
        ListView list = channels();
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm();
        advanceUntil(() -> top() instanceof PayStatusFragment);
        advanceUntil(() -> "支付成功".contentEquals(text("m4399_ope_pay_status_text").getText()));
        assertEquals("exchange", lastPay().get("ac"));
        int pays = TestSdk.server().received("/v3/netpay/pay").size();

        page = recharge(game, new CardPayRequest("60 gems", 6), outcome);
        list = channels();
        assertEquals(0.5f, list.getChildAt(0).findViewById(ResUtil.getViewId("m4399_ope_pay_channel_name")).getAlpha(), 0);
        // The dimmed row cannot be chosen, so the channel is set on the order and the payer is
        // built by hand.
        AppManager.getInstance().getOrder().setChannelId("0");
        // commitNow removes the channel screen at once instead of on a later looper pass.
        page.getSupportFragmentManager().beginTransaction().remove((androidx.fragment.app.Fragment) top()).commitNow();
        new cn.m4399.operate.recharge.channel.PayChannelFactory().createChannel("0", 0).getPayer()
                .pay(page, AppManager.getInstance().getOrder(), outcome::set);
        assertEquals("游币余额不足", outcome.get().message());
        assertEquals(pays, TestSdk.server().received("/v3/netpay/pay").size());
    }

    /**
     * Choosing Card turns the button into the next step text, and confirming opens a screen titled
     * by the channel's title. Confirming the card asks in a dialog, and only its positive button
     * sends exactly one pay request with kastr, kapwd and pay_type 222.
     */
    @Test
    public void cardChannelsAskOnceThenSubmitTheCard() throws Exception {
        TestSdk.tap(text("m4399_ope_pay_channel_expander"));
        ListView list = channels();
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("下一步", text("m4399_ope_pay_view_confirm_text").getText().toString());
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game card", text("m4399_ope_id_title").getText().toString());
        ((EditText) page.findViewById(ResUtil.getViewId("m4399_ope_pay_card_number"))).setText("123456");
        ((EditText) page.findViewById(ResUtil.getViewId("m4399_ope_pay_card_password"))).setText("999");
        confirm();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("请确认卡号和密码无误，充值卡面额须与订单金额一致",
                ((TextView) ask.findViewById(ResUtil.getViewId("m4399_id_tv_dialog_message"))).getText().toString());
        int pays = TestSdk.server().received("/v3/netpay/pay").size();
        TestSdk.tap(ask.findViewById(ResUtil.getViewId("m4399_id_btn_dialog_positive")));
        advanceUntil(() -> top() instanceof PayStatusFragment);
        assertEquals(pays + 1, TestSdk.server().received("/v3/netpay/pay").size());
        Map<String, String> sent = lastPay();
        assertEquals("123456", sent.get("kastr"));
        assertEquals("999", sent.get("kapwd"));
        assertEquals("222", sent.get("pay_type"));
    }

    /**
     * With an unused coupon, back shows a coupon dialog whose title includes the 5 of coupon c1,
     * and negative keeps the page. With coupons cleared, back shows the retain texts from DATA
     * instead; the know link opens a web dialog, and positive finishes the page.
     */
    @Test
    public void backShowsTheRetainDialog() throws Exception {
        page.onBackPressed();
        Dialog retain = ShadowDialog.getLatestDialog();
        assertEquals("你有一张5元优惠券未使用", ((TextView) retain.findViewById(ResUtil.getViewId("m4399_id_tv_dialog_title"))).getText().toString());
        assertEquals("无门槛", ((TextView) retain.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_coupon_tv_min_recharge"))).getText().toString());
        TestSdk.tap(retain.findViewById(ResUtil.getViewId("m4399_id_btn_dialog_negative")));
        assertFalse(page.isFinishing());

        AppManager.getInstance().getCoupons().clear();
        page.onBackPressed();
        retain = ShadowDialog.getLatestDialog();
        assertEquals("Stay?", ((TextView) retain.findViewById(ResUtil.getViewId("m4399_id_tv_dialog_title"))).getText().toString());
        assertEquals("A gift waits", ((TextView) retain.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_content"))).getText().toString());
        TestSdk.tap(retain.findViewById(ResUtil.getViewId("m4399_ope_pay_retain_know")));
        // The expected URL keeps the know_url path but on the test server's address.
        assertEquals(TestSdk.address() + "/know.html",
                shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("m4399_ope_id_webview"))).getLastLoadedUrl());
        // The retain dialog is still reachable after the web dialog opened on top of it.
        TestSdk.tap(retain.findViewById(ResUtil.getViewId("m4399_id_btn_dialog_positive")));
        assertTrue(page.isFinishing());
    }

    /**
     * Without retain data back finishes at once, and onDestroy reports a failed result with code
     * -1.
     */
    @Test
    public void withoutRetainDataBackClosesAtOnce() throws Exception {
        JSONObject data = new JSONObject(DATA);
        data.remove("retain");
        TestSdk.server().registerRecharge(TestSdk.GAME_KEY, data);
        page = recharge(game, new CardPayRequest("60 gems", 6), outcome);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        page.onDestroy();
        assertFalse(outcome.get().isSuccess());
        assertEquals(-1, outcome.get().code());
    }

    /**
     * The coupon entry opens a web dialog whose opeNativeApi bridge reports money 6 and no chosen
     * coupon. couponObtain opens a dialog whose dismissal makes the page evaluate a refresh.
     * couponSelector with c2 worth 3 sets c2 on the order, keeps the one usable coupon, closes the
     * selector and lowers the shown amount from 6 to 3, which the card screen and the pay request
     * keep.
     */
    @Test
    public void theCouponSelectorSetsTheOrdersCoupon() throws Exception {
        TestSdk.tap(text("m4399_ope_pay_coupon_entry"));
        Dialog selector = ShadowDialog.getLatestDialog();
        WebView web = selector.findViewById(ResUtil.getViewId("m4399_ope_id_webview"));
        Object bridge = shadowOf(web).getJavascriptInterface("opeNativeApi");
        JSONObject sdk = new JSONObject((String) call(bridge, "sdk"));
        assertEquals(6, sdk.getInt("money"));
        assertTrue(sdk.isNull("couponId"));
        assertEquals("", new JSONObject((String) call(bridge, "user")).getString("uid"));

        // Each bridge call is followed by an idle so that work it posts to the main looper runs
        // before the checks.
        call(bridge, "couponObtain", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("opeApi.onRefresh()", shadowOf(web).getLastEvaluatedJavascript());

        call(bridge, "couponSelector",
                "{\"useAbleList\":[{\"id\":\"c2\",\"money\":3}],\"coupon_id\":\"c2\",\"best_coupon_id\":\"c2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c2", AppManager.getInstance().getOrder().getCouponId());
        assertEquals(1, AppManager.getInstance().getCoupons().size());
        assertFalse(selector.isShowing());
        assertEquals("3元", text("m4399_ope_pay_order_amount").getText().toString());

        TestSdk.tap(text("m4399_ope_pay_channel_expander"));
        ListView list = channels();
        list.performItemClick(list.getChildAt(4), 4, 4);
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3元", text("m4399_ope_pay_order_amount").getText().toString());
        confirm();
        // Positive button of the card confirmation dialog, which sends the pay request.
        TestSdk.tap(ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("m4399_id_btn_dialog_positive")));
        advanceUntil(() -> top() instanceof PayStatusFragment);
        assertEquals("3", lastPay().get("use_money"));
        assertEquals("c2", lastPay().get("coupon_id"));
    }
}
