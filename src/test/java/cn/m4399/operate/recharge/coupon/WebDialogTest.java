/*
 * Exercises the web dialogs built on ViceDialog, CouponDialog and PersonWebDialog, under
 * Robolectric from a started game activity. Each test shows a dialog, reaches its WebView through
 * the page helper and checks the loaded URL, the opeNativeApi bridge, evaluated JavaScript, the
 * progress bar or closing. Touches are fed straight to onTouchEvent by tap, with the main looper
 * idled after each so posted dismissals run. WindowUtils dimensions give the sheet edge that
 * separates taps that close from taps that do not.
 */
package cn.m4399.operate.recharge.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.m4399.operate.ResUtil;
import cn.m4399.operate.TestSdk;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.extension.index.WindowUtils;
import cn.m4399.operate.extension.person.PersonWebDialog;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.UserModel;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = TestSdk.startGame(new JSONObject());
    }

    /**
     * Shadow of the dialog's WebView, which records loaded URLs, registered bridges and evaluated
     * scripts.
     */
    private static ShadowWebView page(ViceDialog dialog) {
        return shadowOf((WebView) dialog.findViewById(ResUtil.getViewId("m4399_ope_id_webview")));
    }

    /**
     * Only ACTION_UP is sent, at the given coordinates; idling lets a dismissal posted by the
     * dialog take effect before isShowing is read.
     */
    private static void tap(ViceDialog dialog, float x, float y) {
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * On focus gain only the current user's rendered entry, the 7 of u1, is sent; the 8 of u2 is
     * left out. The URL keeps its query on the test server's address, and ucData returns the
     * string given to the constructor. Tapping above the sheet closes this dialog and the
     * PersonWebDialog shown after it.
     */
    @Test
    public void couponDialogLoadsThePageWithItsBridgeAndCouponStatus() throws Exception {
        UserModel user = new UserModel();
        user.uid = "u1";
        Provider.getInstance().setUser(user);
        Provider.getInstance().getCouponStore().setRendered("u1", 7);
        Provider.getInstance().getCouponStore().setRendered("u2", 8);
        CouponDialog dialog = new CouponDialog(game, "https://m.operator.example/coupon.html?a=1", false, "{\"uc\":1}", true);
        dialog.show();

        ShadowWebView page = page(dialog);
        assertEquals(TestSdk.server().address() + "/coupon.html?a=1", page.getLastLoadedUrl());
        assertEquals("{\"uc\":1}", ((UserCenterJsInterface) page.getJavascriptInterface("opeNativeApi")).ucData());

        dialog.onWindowFocusChanged(true);
        assertEquals("opeApi.couponRenderStatus(\"{\\\"7\\\":1}\")", page.getLastEvaluatedJavascript());

        View bar = dialog.findViewById(ResUtil.getViewId("m4399_ope_id_pb_loading"));
        // Progress below 100 shows the bar with that value; 100 hides it.
        page.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        page.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, bar.getVisibility());

        PersonWebDialog other = new PersonWebDialog(game, "https://m.api.example/person.html", false, View.LAYER_TYPE_HARDWARE, true);
        other.show();
        tap(dialog, 10, WindowUtils.getDimension(true, "heightPadding") - 1);
        assertFalse(dialog.isShowing());
        assertFalse(other.isShowing());
    }

    @Test
    public void personDialogLoadsItsPageWithTheCouponSwitch() throws Exception {
        // Here ucData reports couponEnabled false, and close through the bridge dismisses the
        // dialog once the main looper runs.
        PersonWebDialog dialog = new PersonWebDialog(game, "https://m.api.example/person.html", true, View.LAYER_TYPE_HARDWARE, false);
        dialog.show();

        ShadowWebView page = page(dialog);
        assertEquals(TestSdk.server().address() + "/person.html", page.getLastLoadedUrl());
        UserCenterJsInterface bridge = (UserCenterJsInterface) page.getJavascriptInterface("opeNativeApi");
        assertEquals("{\"couponEnabled\":false}", bridge.ucData());
        bridge.close();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * heightPadding is the sheet's top edge: a tap one pixel below it lands inside and keeps the
     * dialog, one pixel above closes it.
     */
    @Test
    public void inPortraitOnlyATapAboveTheSheetCloses() {
        CouponDialog dialog = new CouponDialog(game, "https://m.operator.example/c.html", false, "", false);
        dialog.show();
        int padding = WindowUtils.getDimension(true, "heightPadding");

        tap(dialog, 10, padding + 1);
        assertTrue(dialog.isShowing());
        tap(dialog, 10, padding - 1);
        assertFalse(dialog.isShowing());
    }

    /**
     * In landscape the sheet spans x below viceWidth, so a tap at width - 1 keeps the dialog and
     * one at width + 1 closes it.
     */
    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void inLandscapeOnlyATapBesideTheSheetCloses() {
        CouponDialog dialog = new CouponDialog(game, "https://m.operator.example/c.html", false, "", false);
        dialog.show();
        int width = WindowUtils.getDimension(false, "viceWidth");

        tap(dialog, width - 1, 10);
        assertTrue(dialog.isShowing());
        tap(dialog, width + 1, 10);
        assertFalse(dialog.isShowing());
    }

    /**
     * show registers exactly one receiver with the application and dismiss removes it, so the
     * count returns to its starting value.
     */
    @Test
    public void dismissUnregistersTheReceiver() {
        int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        CouponDialog dialog = new CouponDialog(game, "https://m.operator.example/c.html", false, "", false);
        dialog.show();
        assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());

        dialog.dismiss();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
