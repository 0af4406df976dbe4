/*
 * Tests cutout detection: OperateHub init with compat notch, and CutoutDetector directly in
 * portrait and landscape. Detection works through a probe dialog, and giveTheProbeACutout injects
 * a fake DisplayCutout into that dialog's window through reflection on ViewRootImpl. The injection
 * must happen inside the same await block as the call that shows the probe, so it lands before
 * detection reads the insets. Results come back through callbacks captured by TestSdk.await.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CutoutTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestSdk.initSdk(null, TestSdk.server().address());
        TestSdk.server().registerGame(TestSdk.GAME_KEY, new JSONObject());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Gives the probe dialog's window a cutout 120 px wide and 80 px high at the top. */
    private static void giveTheProbeACutout() throws Exception {
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        while (decor.getViewRootImpl() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        Object root = decor.getViewRootImpl();
        // These are hidden platform methods, reached by reflection, that give the mutable insets
        // state of the window.
        Object controller = root.getClass().getMethod("getInsetsController").invoke(root);
        Object state = controller.getClass().getMethod("getState").invoke(controller);
        state.getClass().getMethod("setDisplayCutout", DisplayCutout.class).invoke(state,
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(0, 0, 120, 80), null, null));
        // Clearing the cached last insets makes the next dispatch recompute them, so the injected
        // cutout is seen rather than the cached empty insets.
        Field last = root.getClass().getDeclaredField("mLastWindowInsets");
        last.setAccessible(true);
        last.set(root, null);
    }

    @Test
    public void initWithCompatNotchKeepsTheCutoutHeight() throws Exception {
        OperateConfig config = new OperateConfig.Builder(game).setGameKey(TestSdk.GAME_KEY).setCompatNotch(true).build();
        ApiResult<Void> started = TestSdk.<ApiResult<Void>>await(ref -> {
            OperateHub.getInstance().init(game, config, ref::set);
            try {
                giveTheProbeACutout();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertTrue(started.isSuccess());
        // In portrait the stored cutout height is the top inset, 80.
        assertEquals(80, ScreenManager.instance().current().getCutoutHeight());
        assertTrue(CutoutDetector.hasCutout);
        // The probe dialog is closed once detection has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheCutoutWidthIsTheHeight() throws Exception {
        ApiResult<Integer> result = TestSdk.<ApiResult<Integer>>await(ref -> {
            new CutoutDetector().detectCutout(game, ref::set, true);
            try {
                giveTheProbeACutout();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertTrue(result.isSuccess());
        // In landscape the result is the bounding rect's width, 120, rather than its height of 80.
        assertEquals(120, (int) result.data());
    }

    @Test
    public void withoutACutoutTheResultIsFailureAndZero() {
        // With nothing injected, detection reports failure with data 0 and leaves the static
        // hasCutout flag false.
        ApiResult<Integer> result = TestSdk.<ApiResult<Integer>>await(ref ->
                new CutoutDetector().detectCutout(game, ref::set, true));

        assertFalse(result.isSuccess());
        assertEquals(0, (int) result.data());
        assertFalse(CutoutDetector.hasCutout);
    }
}
