/*
 * Tests face verification. FaceVerifier fetches a ticket from /facedetector/index.html, runs the
 * face step and reports "code message orderNo" through the callback. setUp initialises it with an
 * FvClient, and verify starts one order and returns the first callback result that arrives after
 * the call. The second test points the SDK at a scripted PlatformServer to vary the ticket
 * replies, and the last test calls FaceVerifyValidator and FaceVerifyTicket directly.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    Activity game;
    final List<String> results = new ArrayList<>();
    /**
     * Each result is flattened to "code message orderNo", so a null order number appears as the
     * text "null".
     */
    final FaceVerifyCallback callback = (code, message, orderNo) -> results.add(code + " " + message + " " + orderNo);

    @Before
    public void setUp() throws Exception {
        game = TestSdk.startGame(new JSONObject());
        FaceVerifier.init(game, new FvClient(1, "fv-app", "game"));
    }

    /**
     * The result count is taken before starting, so the helper returns only this call's result
     * even with earlier entries present.
     */
    String verify(String uid, String orderNo) {
        int before = results.size();
        FaceVerifier.startVerify(game, new FaceVerifyOrder(uid, orderNo, "back"), callback);
        TestSdk.idleUntil(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void aTicketRunsTheFaceSdkAndTheResultIsReported() {
        String order = "fv-" + System.nanoTime();
        // The second start comes while the first is still running. After the looper goes idle only
        // one result exists, for the first order.
        FaceVerifier.startVerify(game, new FaceVerifyOrder("u9", order, "back"), callback);
        FaceVerifier.startVerify(game, new FaceVerifyOrder("u9", order + "x", "back"), callback);
        TestSdk.idleUntil(() -> results.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 success " + order, results.get(0));
        assertEquals(1, results.size());
        // The order's third field, "back", is sent to the ticket endpoint as the passthrogh
        // parameter.
        assertEquals("back", TestSdk.server().received("/facedetector/index.html").stream()
                .filter(p -> order.equals(p.get("orderNo"))).findFirst().get().get("passthrogh"));

        // Verifying a completed order again gives code 201 and no order number.
        assertEquals("201 该订单已完成人脸验证 null", verify("u9", order));
    }

    @Test
    public void badTicketsAndFailedLoginsEndTheVerification() throws Exception {
        PlatformServer platform = new PlatformServer().start();
        TestSdk.initSdk(null, platform.address());
        // A ticket reply with an order number, faceId and sign but no appId fails with 11000. That
        // code is also posted to the report endpoint.
        platform.handle("/facedetector/index.html", p -> PlatformServer.reply(200, "ok",
                new JSONObject().put("orderNo", p.get("orderNo")).put("faceId", "f").put("sign", p.get("uid"))));
        assertEquals("11000 ticket without appId o1", verify("u1", "o1"));
        assertEquals("11000", platform.received("/facedetector/report.html").get(0).get("code"));
        // A ticket with only faceId gives 431 with no order number. A server error of 403 passes
        // its code and message through together with the order number.
        platform.handle("/facedetector/index.html", p -> PlatformServer.reply(200, "ok", new JSONObject().put("faceId", "f")));
        assertEquals("431 人脸验证参数有误 null", verify("u1", "o3"));
        platform.handle("/facedetector/index.html", p -> PlatformServer.reply(403, "banned", null));
        assertEquals("403 banned o4", verify("u1", "o4"));
        platform.stop();
    }

    @Test
    public void theValidatorChecksInOrder() throws Exception {
        FaceVerifyValidator validator = new FaceVerifyValidator();
        FaceVerifyOrder order = new FaceVerifyOrder("u", "o", "");
        FvClient client = new FvClient(1, "id", "type");

        // The checks run in a fixed order: activity first, then client, then bsType, then order
        // number. That is why a null client with an empty order reports the client, and a finished
        // activity gives 411 even with a null client.
        assertTrue(validator.validate(game, client, order).isSuccess());
        assertEquals("Face Verify order number not provided", validator.validate(game, client, new FaceVerifyOrder("u", "", "")).message());
        assertEquals("FvClient.bsType not provided", validator.validate(game, new FvClient(1, "id", ""), order).message());
        assertEquals("FvClient not provided", validator.validate(game, null, new FaceVerifyOrder("", "", "")).message());
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        gone.finish();
        assertEquals(411, validator.validate(gone, null, order).code());
        assertEquals("Activity not valid", validator.validate(gone, null, order).message());

        // A parsed ticket is valid with faceId, orderNo and sign all present, and invalid when
        // parsed from an empty object.
        FaceVerifyTicket ticket = new FaceVerifyTicket();
        ticket.parse(new JSONObject());
        assertFalse(ticket.isValid());
        ticket.parse(new JSONObject().put("faceId", "f").put("orderNo", "o").put("sign", "s"));
        assertTrue(ticket.isValid());
    }
}
