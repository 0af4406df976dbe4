/*
 * Process-wide singleton holding one ScreenState. Orientation is worked out on every call from the
 * current screen size, while the cutout height is a stored field.
 */
package cn.m4399.operate;

/**
 * The screen the SDK shows on: its orientation and the cutout height SDK init found.
 */
public class ScreenManager {
    private static final ScreenManager INSTANCE = new ScreenManager();
    private final ScreenState state = new ScreenState();

    public static ScreenManager instance() {
        return INSTANCE;
    }

    public ScreenState current() {
        return state;
    }

    public static class ScreenState {
        /**
         * Package-private so code in this package can set it; it stays 0 until set.
         */
        int cutoutHeight;

        public boolean isLandscape() {
            // A square screen counts as portrait, because only a width strictly greater than the
            // height is landscape.
            return ResUtil.getScreenWidth() > ResUtil.getScreenHeight();
        }

        public int getCutoutHeight() {
            return cutoutHeight;
        }
    }
}
