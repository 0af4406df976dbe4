/*
 * Exercises the share sheet. setUp registers a share config with internal and external channels
 * for the detail and picture modes, serves a small PNG for the picture URL, calls
 * ShareCenter.share and builds the started activity into sheet. Tests install packages through the
 * shadow package manager, read grid labels, tap grid items, and check dialogs, toasts, started
 * intents and files under the storage dir. The PNG bytes in png are built once per test, and the
 * tests in turn replace the /share/pic handler.
 */
package cn.m4399.operate.main.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import cn.m4399.operate.ResUtil;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.TestSdk;
import cn.m4399.operate.support.app.AbsActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * JSON template for one channel entry; ch fills in the shown name and the func key.
     */
    static final String CH = "{\"name\":\"%s\",\"func\":\"%s\"}";
    Activity game;
    AbsActivity sheet;
    final ByteArrayOutputStream png = new ByteArrayOutputStream();

    static String ch(String name, String func) {
        return String.format(CH, name, func);
    }

    @Before
    public void setUp() throws Exception {
        // The clientId given here is expected later as the client_id extra of the share intent.
        game = TestSdk.startGame(new JSONObject().put("clientInfo", new JSONObject().put("clientId", "cid")));
        // Detail mode lists two internal and three external channels, and picture mode one
        // internal and two external; the picture URL's host is one of the domains mapped to the
        // local server.
        TestSdk.server().registerShare(TestSdk.GAME_KEY, new JSONObject("{\"detail\":{\"4399\":{\"pm\":" + ch("PM", "pm") + ",\"feed\":" + ch("Feed", "feed")
                + "},\"other\":{\"make\":" + ch("Make", "make") + ",\"qq\":" + ch("QQ", "qq") + ",\"wxhy\":" + ch("WeChat", "wxhy") + "}},"
                + "\"pic\":{\"url\":\"https://m.operator.example/share/pic\",\"4399\":{\"feed\":" + ch("Feed", "feed") + "},"
                + "\"other\":{\"save\":" + ch("Save", "save") + ",\"qq\":" + ch("QQ", "qq") + "}},"
                + "\"share\":{\"title\":\"Share the game\",\"not_qq\":\"No QQ\",\"not_weixin\":\"No WeChat\",\"save_success\":\"Saved\",\"save_fail\":\"Not saved\"},"
                + "\"config\":\"{game:1}\"}"));
        // An 8x8 PNG, served as the body for /share/pic.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestSdk.server().handle("/share/pic", p -> png.toByteArray());
        ShareCenter.share(game);
        // ShareCenter.share starts an activity from game; the sheet is built from that recorded
        // intent so its onCreate runs, and the idle then runs its posted work.
        TestSdk.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        sheet = Robolectric.buildActivity(AbsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a package with the shadow package manager. When an action is given, it also adds a
     * pkg.Share activity that handles the action in the default category, so an intent for that
     * action resolves.
     */
    static void install(String pkg, String action) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(Sdk.getContext().getPackageManager()).installPackage(info);
        if (action == null) return;
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        shadowOf(Sdk.getContext().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Sdk.getContext().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    GridView grid(String id) {
        GridView g = sheet.findViewById(ResUtil.getViewId(id));
        // populateItems makes the GridView create its child views, which getChildAt needs.
        shadowOf(g).populateItems();
        return g;
    }

    static String label(GridView g, int i) {
        return ((TextView) g.getChildAt(i).findViewById(ResUtil.getViewId("m4399_ope_share_item_tv"))).getText().toString();
    }

    void tap(String gridId, int i) {
        GridView g = grid(gridId);
        // Clicks the child at that position, then idles so the work posted by the click handler
        // runs.
        g.performItemClick(g.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSheetShowsTheTitleAndBothGridsAndCancelCloses() {
        assertEquals("Share the game", ((TextView) sheet.findViewById(ResUtil.getViewId("m4399_ope_id_tv_share_title"))).getText().toString());
        GridView internal = grid("m4399_ope_id_gv_share_internal");
        assertEquals(2, internal.getCount());
        assertEquals("Feed", label(internal, 0));
        // Expected order: Feed first, then PM.
        assertEquals("PM", label(internal, 1));
        assertEquals("Make", label(grid("m4399_ope_id_gv_share_external"), 0));
        assertEquals(View.VISIBLE, sheet.findViewById(ResUtil.getViewId("m4399_ope_id_share_external_line")).getVisibility());
        TestSdk.tap(sheet.findViewById(ResUtil.getViewId("m4399_ope_id_tv_share_cancel")));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aChannelSendsTheGameBoxShareIntent() {
        // Without the required package, the first internal channel shows a dialog; with the
        // package but no activity for the share action, it shows a different message.
        tap("m4399_ope_id_gv_share_internal", 0);
        assertEquals("分享需要安装4399游戏盒", ((TextView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("m4399_id_tv_dialog_message"))).getText().toString());
        install("com.m4399.gamecenter", null);
        tap("m4399_ope_id_gv_share_internal", 0);
        assertEquals("当前游戏盒版本不支持分享，请更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("m4399_id_tv_dialog_message"))).getText().toString());

        install("com.m4399.gamecenter", "com.m4399.gamecenter.action.SHARE");
        // The second external channel's app is not installed, so the configured missing-app text
        // shows as a toast.
        tap("m4399_ope_id_gv_share_external", 1);
        assertEquals("No QQ", ShadowToast.getTextOfLatestToast());
        // The PM channel starts a share for result carrying the game content type, the func as
        // to_channel, the config string and the client id. The trace key has an empty game name
        // because this config sets none.
        tap("m4399_ope_id_gv_share_internal", 1);
        Intent share = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("game", share.getStringExtra("content_type"));
        assertEquals("pm", share.getStringExtra("to_channel"));
        assertEquals("{game:1}", share.getStringExtra("shareData"));
        assertEquals("cid", share.getStringExtra("client_id"));
        assertEquals("sdk-" + TestSdk.GAME_KEY + "--share", share.getStringExtra("intent_external_trace"));
        assertFalse(sheet.isFinishing());
        // The sheet stays open until RESULT_OK comes back for the share request.
        shadowOf(sheet).receiveResult(share, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void makeDownloadsThePictureAndSharesItAsAnImage() {
        install("com.m4399.gamecenter", "com.m4399.gamecenter.action.SHARE");
        install("com.tencent.mobileqq", null);
        tap("m4399_ope_id_gv_share_external", 0);
        TestSdk.idleUntil(() -> grid("m4399_ope_id_gv_share_external").getCount() == 2);
        assertTrue(new File(Sdk.getOptions().getStorageDir() + "/pictures/pic.jpg").exists());
        assertEquals("Save", label(grid("m4399_ope_id_gv_share_external"), 0));
        assertEquals(1, grid("m4399_ope_id_gv_share_internal").getCount());

        tap("m4399_ope_id_gv_share_external", 1);
        Intent share = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("image", share.getStringExtra("content_type"));
        assertTrue(share.getStringExtra("image_uri").startsWith("content://cn.m4399.operate.operate.FileProvider/"));

        shadowOf(sheet.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean[] closed = {false};
        // A stream whose close only flags the call, registered for media id 1.
        shadowOf(sheet.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                new ByteArrayOutputStream() {
                    public void close() {
                        closed[0] = true;
                    }
                });
        tap("m4399_ope_id_gv_share_external", 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(closed[0]);
    }

    @Test
    public void aDownloadThatFailsOrTakesTooLongToastsTheError() throws Exception {
        CountDownLatch late = new CountDownLatch(1);
        TestSdk.server().handle("/share/pic", p -> {
            try {
                late.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return png.toByteArray();
        });
        tap("m4399_ope_id_gv_share_external", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("分享图片下载失败", ShadowToast.getTextOfLatestToast());
        late.countDown();
        // The cast to ThreadPoolExecutor exposes its active count, which shows when the late
        // download has finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Sdk.getExecutor();
        TestSdk.idleUntil(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid("m4399_ope_id_gv_share_external").getCount());

        TestSdk.server().handle("/share/pic", p -> {
            throw new IllegalStateException("gone");
        });
        // Resetting drops the earlier toast, so the wait below sees only the new one.
        ShadowToast.reset();
        tap("m4399_ope_id_gv_share_external", 0);
        TestSdk.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享图片下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelIconsFollowTheFuncAndPicturesKeepTheirNames() throws Exception {
        ShareHelper.ShareChannel moments = new ShareHelper.ShareChannel();
        moments.parseFrom(new JSONObject(ch("Moments", "wxpyq")));
        assertEquals(ResUtil.getDrawableId("m4399_ope_share_wzone_icon"), moments.iconRes);
        ShareHelper.ShareChannel unknown = new ShareHelper.ShareChannel();
        unknown.parseFrom(new JSONObject(ch("Other", "fax")));
        assertEquals(0, unknown.iconRes);
        assertEquals("fax", unknown.channelKey);

        // saveToFile names the file after the last URL segment and keeps an existing extension:
        // c.png stays c.png, while the extensionless pic saved earlier became pic.jpg.
        ShareHelper.createPicturesDir();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ShareHelper.saveToFile("https://m.operator.example/x/c.png", bitmap);
        ShareHelper.saveToFile("https://m.operator.example/x/d.jpeg", bitmap);
        String dir = Sdk.getOptions().getStorageDir() + "/pictures/";
        assertTrue(new File(dir + "c.png").exists());
        assertTrue(new File(dir + "d.jpeg").exists());
        assertFalse(new File(dir + "c.png.jpg").exists());
    }
}
