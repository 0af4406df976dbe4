/*
 * Tests carrier one-key login: preLogin and its trace and error logs, the login page and its
 * style, token authentication, LoginGuard's gating and the parsing helpers. setUp enables
 * gateSwitch and options in the game config and fakes the SIM line number and operator. It
 * installs an info provider that reads appKey at call time, so setting appKey to empty makes later
 * carrier calls fail, and it starts each test with an empty user.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.UserModel;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity game;
    /**
     * Read lazily by the provider in setUp, so later changes take effect on the next call.
     */
    private String appKey = "key-1";

    @Before
    public void setUp() throws Exception {
        game = TestSdk.startGame(new JSONObject()
                .put("gateSwitch", new JSONObject().put("enabled", true))
                .put("options", new JSONObject().put("enabled", true)));
        Sdk.setInfoProvider(new Sdk.AppInfoProvider() {
            public String name() {
                return "game";
            }

            public String getAppSecret() {
                return "";
            }

            public String getAppKey() {
                return appKey;
            }
        });
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13812345678");
        shadowOf(tm).setSimOperator("46000");
        // Starts every test without a logged-in user.
        Provider.getInstance().setUser(new UserModel());
    }

    private static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResUtil.getViewId(id))).getText().toString();
    }

    @Test
    public void preLoginAnswersTheNormalizedCodeAndTracesIt() throws Exception {
        int traces = TestSdk.server().received("/openapiv2/trace.html").size();
        // A successful preLogin answers "0 success" and sends one trace with action pre_login.
        assertEquals("0 success", TestSdk.<String>await(ref -> OperateApi.preLogin((c, m) -> ref.set(c + " " + m))));
        Map<String, String> trace = TestSdk.lastReceived("/openapiv2/trace.html", traces + 1);
        assertEquals("pre_login", trace.get("action"));
        assertEquals("cmcc::300011", trace.get("filter"));

        // With an empty app key the carrier code 102203 is passed through. A log entry records it
        // under p3rdErr, and the logs parameter is a JSON array string.
        appKey = "";
        int logs = TestSdk.server().received("/openapiv2/log.html").size();
        assertEquals("102203 appid or appkey invalid",
                TestSdk.<String>await(ref -> OperateApi.preLogin((c, m) -> ref.set(c + " " + m))));
        JSONObject log = new org.json.JSONArray(TestSdk.lastReceived("/openapiv2/log.html", logs + 1).get("logs")).getJSONObject(0);
        assertEquals("pre_login", log.getString("action"));
        assertEquals(102203, log.getJSONObject("p3rdErr").getInt("resultCode"));
    }

    @Test
    public void theLoginPageHandsOutATokenThatAuthenticatesTheUser() throws Exception {
        LoginStyle style = new LoginStyle(ResUtil.getLayoutId("m4399_ope_onekey_style"), ResUtil.getDrawableId("m4399_ope_onekey_check"));
        AtomicReference<AuthResult> result = new AtomicReference<>();
        AtomicReference<AuthToken> token = new AtomicReference<>();
        OperateApi.launchLogin(game, new LoginOptions(), style, (r, t) -> {
            result.set(r);
            token.set(t);
        });
        TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog page = ShadowDialog.getLatestDialog();
        // The number 13812345678 is shown masked as 138****5678, keeping the first three and last
        // four digits.
        assertEquals("138****5678", text(page, "ct_account_insensitive_phone"));
        assertEquals("Service Term", text(page, "ct_account_webview_title"));
        assertEquals("China Mobile Authentication Service Term", text(page, "m4399_ope_id_onekey_terms"));
        TextView login = page.findViewById(ResUtil.getViewId("ct_account_login_text"));
        assertEquals(17f, login.getTextSize(), 0.1);

        // Tapping login before ticking the terms box only shows a toast, and the callback is not
        // called.
        TestSdk.tap(login);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service Have you read"));
        assertNull(result.get());
        ((CheckBox) page.findViewById(ResUtil.getViewId("m4399_ope_id_onekey_check"))).setChecked(true);
        // Once ticked, the login gives code 0 with carrier 0 and closes the page.
        TestSdk.tap(login);
        assertEquals(0, result.get().code);
        assertEquals(0, result.get().carrier);
        assertFalse(page.isShowing());

        int before = TestSdk.server().received("/openapiv2/onekey-auth.html").size();
        // The token logs the user in. uid is "u" plus the absolute hash of the number, name is the
        // number, nick is the masked number, and the avatar URL ends in the uid plus ".png".
        assertEquals("200 ok", TestSdk.<String>await(ref ->
                OperateApi.authenticate(token.get(), new AuthOptions(), (c, m) -> ref.set(c + " " + m))));
        assertEquals("u" + Math.abs("13812345678".hashCode()), Provider.getInstance().getUser().uid);
        assertEquals("13812345678 138****5678", Provider.getInstance().getUser().name + " " + Provider.getInstance().getUser().nick);
        assertTrue(Provider.getInstance().getUser().avatar.endsWith(Provider.getInstance().getUser().uid + ".png"));
        assertEquals("300011", TestSdk.server().received("/openapiv2/onekey-auth.html").get(before).get("app_id"));

        UserModel user = Provider.getInstance().getUser();
        // Reusing the same token gives 401 and leaves the current user unchanged.
        assertEquals("401 invalid token", TestSdk.<String>await(ref ->
                OperateApi.authenticate(token.get(), new AuthOptions(), (c, m) -> ref.set(c + " " + m))));
        assertEquals(user, Provider.getInstance().getUser());
    }

    @Test
    public void loginGuardLogsTheUserInWhenTheConfigTurnsItOn() throws Exception {
        // The guard opens the login page. Pressing back once the window is attached cancels it,
        // which gives failure and leaves the uid empty.
        ApiResult<Void> out = TestSdk.<ApiResult<Void>>await(ref -> {
            LoginGuard.getInstance().checkAndRun(game, ref::set);
            TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog page = ShadowDialog.getLatestDialog();
            TestSdk.idleUntil(() -> page.getWindow().getDecorView().isAttachedToWindow());
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        assertFalse(out.isSuccess());
        assertEquals("", Provider.getInstance().getUser().uid);
        // A second run, with the box ticked and login tapped, succeeds and logs the user in.
        ApiResult<Void> in = TestSdk.<ApiResult<Void>>await(ref -> {
            LoginGuard.getInstance().checkAndRun(game, ref::set);
            TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
            Dialog page = ShadowDialog.getLatestDialog();
            ((CheckBox) page.findViewById(ResUtil.getViewId("m4399_ope_id_onekey_check"))).setChecked(true);
            TestSdk.tap(page.findViewById(ResUtil.getViewId("ct_account_login_text")));
        });
        assertTrue(in.isSuccess());
        assertEquals("u" + Math.abs("13812345678".hashCode()), Provider.getInstance().getUser().uid);
        Dialog page = ShadowDialog.getLatestDialog();
        // Once a user is logged in, the guard succeeds without opening a new page, so the latest
        // dialog is still the old one.
        assertTrue(TestSdk.<ApiResult<Void>>await(ref -> LoginGuard.getInstance().checkAndRun(game, ref::set)).isSuccess());
        assertEquals(page, ShadowDialog.getLatestDialog());

        // With the user cleared and preLogin failing on an empty app key, the guard fails without
        // showing a page.
        Provider.getInstance().setUser(new UserModel());
        appKey = "";
        TestSdk.<String>await(ref -> OperateApi.preLogin((c, m) -> ref.set(m)));
        assertFalse(TestSdk.<ApiResult<Void>>await(ref -> LoginGuard.getInstance().checkAndRun(game, ref::set)).isSuccess());
        assertEquals(page, ShadowDialog.getLatestDialog());
        // A finished activity also makes the guard fail.
        game.finish();
        assertFalse(TestSdk.<ApiResult<Void>>await(ref -> LoginGuard.getInstance().checkAndRun(game, ref::set)).isSuccess());
        // Turning off either options or gateSwitch lets the guard succeed without any login.
        Provider.getInstance().getConfig().options.enabled = false;
        assertTrue(TestSdk.<ApiResult<Void>>await(ref -> LoginGuard.getInstance().checkAndRun(game, ref::set)).isSuccess());
        Provider.getInstance().getConfig().options.enabled = true;
        Provider.getInstance().getConfig().gateSwitch.enabled = false;
        assertTrue(TestSdk.<ApiResult<Void>>await(ref -> LoginGuard.getInstance().checkAndRun(game, ref::set)).isSuccess());
    }

    @Test
    public void preLoginStatesNormalizeTheCarriersCodes() throws Exception {
        // parse treats 103000 as success, maps 200020 to 80200 and a missing resultCode to
        // CODE_UNKNOWN, and keeps any other code together with desc as the message.
        assertTrue(PreLoginState.parse(new JSONObject("{\"resultCode\":103000}")).isSuccess());
        assertEquals(80200, PreLoginState.parse(new JSONObject("{\"resultCode\":200020}")).code);
        assertEquals(PreLoginState.CODE_UNKNOWN, PreLoginState.parse(new JSONObject("{}")).code);
        PreLoginState failed = PreLoginState.parse(new JSONObject("{\"resultCode\":102101,\"desc\":\"no net\",\"securityphone\":\"1\"}"));
        assertEquals(102101, failed.code);
        assertEquals("no net", failed.message);
        assertFalse(new PreLoginState().isSuccess());

        // With no pre-login state the auth result is code 80104 with carrier 3. With the failed
        // state it takes that state's code, 102101, and carrier 0.
        CmUnionPreLogin cm = new CmUnionPreLogin();
        assertEquals(80104L, cm.buildAuthResult().code);
        assertEquals(3, cm.buildAuthResult().carrier);
        cm.mPreLoginState = failed;
        assertEquals(102101L, cm.buildAuthResult().code);
        assertEquals(0, cm.buildAuthResult().carrier);
    }

    @Test
    public void attrStylesParseWithDefaultsAndMatchTheirIds() {
        // parseInt drops the unit, so "20.0sp" gives 20, and a non-number falls back to the
        // default. A "@" reference passed as a color also falls back.
        assertEquals(20, AttrStyle.parseInt("20.0sp", 1));
        assertEquals(1, AttrStyle.parseInt("big", 1));
        assertEquals(0xff333333, AttrStyle.parseColor("#ff333333", 0));
        assertEquals(0xffffffff, AttrStyle.parseColor("@123", 0xffffffff));
        // A dip value is converted with dpToPx, a px value is kept as is, and null converts the
        // default as dp.
        assertEquals(ResUtil.dpToPx(12), AttrStyle.parseDimension("12.0dip", 10));
        assertEquals(7, AttrStyle.parseDimension("7px", 10));
        assertEquals(ResUtil.dpToPx(10), AttrStyle.parseDimension(null, 10));
        int label = ResUtil.getStringId("ct_account_label_login_one_tap");
        // parseText resolves "@id" to its string resource, uses the fallback id when the text is
        // empty, and keeps plain text. resolve gives a resource's name, or the fallback for id 0.
        assertEquals("本机号码一键登录", AttrStyle.parseText("@" + label, 0));
        assertEquals("本机号码一键登录", AttrStyle.parseText("", label));
        assertEquals("Go", AttrStyle.parseText("Go", label));
        assertEquals("m4399_ope_onekey_check", AttrStyle.resolve(ResUtil.getDrawableId("m4399_ope_onekey_check"), "x"));
        assertEquals("x", AttrStyle.resolve(0, "x"));

        TextAttrs login = new TextAttrs();
        // XmlAttrs.apply fills each attrs object from the same style layout: the login text has a
        // 24 dp left margin and white text, and the phone text has size 22.
        XmlAttrs.apply(ResUtil.getLayoutId("m4399_ope_onekey_style"), login);
        assertEquals(ResUtil.dpToPx(24), login.marginLeft);
        assertEquals(0xffffffff, login.textColor);
        TextStyleAttr phone = new TextStyleAttr();
        XmlAttrs.apply(ResUtil.getLayoutId("m4399_ope_onekey_style"), phone);
        assertEquals(22, phone.textSize);
        assertFalse(phone.matches(ResUtil.getViewId("ct_account_login_text")));

        // From a drawable id the parser takes the checked drawable name with a "_checked" suffix.
        // With id 0 it keeps the given normal name.
        StateDrawableParser box = new StateDrawableParser();
        box.parse(ResUtil.getDrawableId("m4399_ope_onekey_check"), "a", "b");
        assertEquals("m4399_ope_onekey_check_checked", box.checkedDrawable);
        box.parse(0, "a", "b");
        assertEquals("a", box.normalDrawable);

        // Simplified Chinese maps to index 0, Traditional Chinese to 1, and other locales such as
        // US to 2.
        assertEquals(0, OneKeyLoginPage.languageIndex(Locale.SIMPLIFIED_CHINESE));
        assertEquals(1, OneKeyLoginPage.languageIndex(Locale.TRADITIONAL_CHINESE));
        assertEquals(2, OneKeyLoginPage.languageIndex(Locale.US));
    }
}
