/*
 * Checks parts of the recharge flow against a local PlatformServer: the pay status poll, the
 * numbered tip text, the VIP card description and the channel factory. poll wraps PayStatusTask's
 * callback in an AtomicReference and advances with RechargeTest.advanceUntil until a result lands,
 * so each call yields one final ApiResult. Tests that reach the network first call
 * TestSdk.initSdk, which points every known domain at the chosen server.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.recharge.RechargeTest;
import cn.m4399.operate.recharge.channel.PayChannelFactory;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeRulesTest {

    /**
     * Starts one inquiry for the given order id and waits until the callback has stored its
     * result.
     */
    private static ApiResult<Void> poll(String order) {
        AtomicReference<ApiResult<Void>> ref = new AtomicReference<>();
        new PayStatusTask(order, ref::set).inquire();
        RechargeTest.advanceUntil(() -> ref.get() != null);
        return ref.get();
    }

    @Test
    public void statusBodiesMapToCodesAndPollingGivesUpAfterThreeTries() throws Exception {
        // A separate server whose ministat handler returns the porder parameter as the body, so
        // the order id chosen by the test becomes the status body.
        PlatformServer echo = new PlatformServer().start();
        echo.handle("/v3/netpay/ministat", p -> p.get("porder"));
        TestSdk.initSdk(null, echo.address());

        // Body 1 is expected to map to code 0, and body 3 to code 1.
        assertEquals(0, poll("1").code());
        assertEquals(1, poll("3").code());
        int before = echo.received("/v3/netpay/ministat").size();
        // Body 0 is the processing state: the task is expected to ask three times in all, then
        // give up with code 2 and the processing-details message.
        ApiResult<Void> waiting = poll("0");
        assertEquals(2, waiting.code());
        assertEquals(ResUtil.getStringValue(ResUtil.getStringId("m4399_ope_pay_status_processing_details")), waiting.message());
        assertEquals(3, echo.received("/v3/netpay/ministat").size() - before);
        // With the server stopped the request fails, and that also ends in code 2.
        echo.stop();
        assertEquals(2, poll("1").code());
    }

    /**
     * getTipsText is null before any model is set, empty for an empty list and the bare tip for a
     * single entry. From two entries on, each tip is numbered and the tips are joined with <br>,
     * as in the a, b case below.
     */
    @Test
    public void tipsAreNumberedFromTwoOn() throws Exception {
        TestSdk.initSdk(null, TestSdk.address());
        PayTips tips = new PayTips();
        assertNull(tips.getTipsText());
        // The tips field is private, so reflection installs a fresh TipsModel; the test then fills
        // its tipList in place, and the change is seen by the same PayTips.
        Field model = PayTips.class.getDeclaredField("tips");
        model.setAccessible(true);
        PayTips.TipsModel m = new PayTips.TipsModel();
        model.set(tips, m);
        m.tipList = new JSONArray();
        assertEquals("", tips.getTipsText());
        m.tipList.put("a");
        assertEquals("a", tips.getTipsText());
        m.tipList.put("b");
        assertEquals("1、a<br>2、b", tips.getTipsText());
    }

    /**
     * Parses a skin JSON into VipContainerInfo and binds it onto the inflated pay layout. It
     * returns the description text, or null when the binder hid the container.
     */
    private static String describe(ViewGroup layout, String skin) throws Exception {
        VipContainerInfo info = new VipContainerInfo();
        info.parse(new JSONObject(skin));
        new VipCardBinder().bindVipContainer(layout, info);
        View box = layout.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_container_ll"));
        return box.getVisibility() == View.GONE ? null
                : ((TextView) layout.findViewById(ResUtil.getViewId("m4399_ope_pay_vip_desc"))).getText().toString();
    }

    @Test
    public void theVipContainerDescribesTheHighestLevelReached() throws Exception {
        Activity game = TestSdk.startGame(new JSONObject());
        TestSdk.server().registerRecharge(TestSdk.GAME_KEY, new JSONObject(RechargeTest.DATA));
        RechargeTest.recharge(game, new CardPayRequest("g", 6), new AtomicReference<>());
        ViewGroup layout = (ViewGroup) Sdk.inflateView(ResUtil.getLayoutId("m4399_ope_pay_channel_fragment"));
        // Shared level table: level 2 needs score 200 and level 3 needs 300, and a and b are the
        // score_keys values fed into desc_format.
        String levels = "\"levels\":{\"1\":{\"score\":0},\"2\":{\"score\":200,\"a\":7,\"b\":8},\"3\":{\"score\":300,\"a\":9,\"b\":1}},"
                + "\"default_desc\":\"first\",\"max_level_desc\":\"top\",\"enabled\":true,\"desc_format\":\"%d and %d\",\"score_keys\":[\"a\",\"b\"]";

        // Expected results: index 0 shows default_desc and index 3 shows max_level_desc. Index 1
        // with multiplier 2 gives level 3's values, 9 and 1; multiplier 1 with offset 60 gives
        // level 2's, 7 and 8. Multiplier 1 alone, or a level_index of "null", hides the container.
        assertEquals("first", describe(layout, "{\"level_index\":\"0\"," + levels + "}"));
        assertEquals("top", describe(layout, "{\"level_index\":\"3\"," + levels + "}"));
        assertEquals("9 and 1", describe(layout, "{\"level_index\":\"1\",\"multiplier\":2," + levels + "}"));
        assertEquals("7 and 8", describe(layout, "{\"level_index\":\"1\",\"multiplier\":1,\"offset\":60," + levels + "}"));
        assertNull(describe(layout, "{\"level_index\":\"1\",\"multiplier\":1," + levels + "}"));
        assertNull(describe(layout, "{\"level_index\":\"null\"," + levels + "}"));
    }

    /**
     * Channel 39 at level 0 confirms with the pay-now text and 222 with next-step. Channel 160 at
     * level 1 uses the card layout and starts on its own page. Channel 39 at level 1 and the
     * unknown 999 give null, and channel 0 pays through YoubiExchange.
     */
    @Test
    public void theChannelFactoryMapsChannelsByLevel() throws Exception {
        TestSdk.initSdk(null, TestSdk.address());
        PayChannelFactory factory = new PayChannelFactory();

        assertEquals(ResUtil.getStringId("m4399_ope_pay_now"), factory.createChannel("39", 0).getConfirmTextId());
        assertEquals(ResUtil.getStringId("m4399_ope_pay_next_step"), factory.createChannel("222", 0).getConfirmTextId());
        AbsPayChannel card = factory.createChannel("160", 1);
        assertEquals(ResUtil.getLayoutId("m4399_ope_pay_card_fragment"), card.getLayoutId());
        assertEquals(card.getPage(), card.getStarter());
        assertNull(factory.createChannel("39", 1));
        assertNull(factory.createChannel("999", 0));
        assertEquals(YoubiExchange.class, factory.createChannel("0", 0).getPayer().getClass());
    }
}
