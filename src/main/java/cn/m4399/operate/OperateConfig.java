package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.Provider;

/**
 * Settings are copied from a Builder. Every field is final except supportExcess, which is
 * package-visible and can change later.
 */
public class OperateConfig {
    private final boolean debugEnabled;              // Debug mode indicator, default false
    private final int orientation;                   // Login panel orientation
    private final String gameKey;                    // Game key
    private final boolean forCloud;                  // Tells if used for cloud game, default false
    private final PopLogoStyle popLogoStyle;         // 右侧Pop窗logo样式
    private final PopWinPosition popWinPosition;     // 右侧Pop窗位置
    private final boolean smEnable;                  // 是否开启灵盾行为验证
    private final boolean checkEnable;               // 是否开启psk行为验证
    private final int loginOrientation;              // 登录窗口方向
    private final boolean compatNotch;               // 是否兼容刘海屏
    boolean supportExcess;  // 是否支持多账号切换

    /**
     * Initialize operate config object.
     *
     * @param builder Builder object with some fields.
     */
    public OperateConfig(Builder builder) {
        debugEnabled = builder.debugEnabled;
        orientation = builder.orientation;
        loginOrientation = builder.loginOrientation;
        supportExcess = builder.supportExcess;

        gameKey = builder.gameKey;
        forCloud = builder.forCloud;

        popLogoStyle = builder.popLogoStyle;
        popWinPosition = builder.popWinPosition;

        smEnable = builder.smEnable;
        checkEnable = builder.checkEnable;
        compatNotch = builder.compatNotch;
    }

    public boolean isCompatNotch() {
        return compatNotch;
    }

    /**
     * Get the game key.
     *
     * @return Key string.
     */
    public String getGameKey() {
        return gameKey;
    }

    /**
     * Order of precedence: cloud games are always portrait. Otherwise the top activity's requested
     * orientation wins. The configured value is used only when there is no top activity.
     */
    public int getOrientation() {
        final Provider state = Provider.getInstance();
        final Activity topActivity = state.getActivity();

        if (isForCloud()) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return (topActivity == null) ? orientation : topActivity.getRequestedOrientation();
    }

    /**
     * 获取右侧Pop窗logo样式
     *
     * @return 返回logo index
     */
    public int getPopLogoStyleIndex() {
        // popLogoStyle must not be null, because a switch on a null enum throws
        // NullPointerException. The Builder defaults it to ONE, which maps to 0.
        switch (popLogoStyle) {
            case POPLOGOSTYLE_ONE:
                return 0;
            case POPLOGOSTYLE_TWO:
                return 1;
            case POPLOGOSTYLE_THREE:
                return 2;
            case POPLOGOSTYLE_FOUR:
                return 3;
            // All four constants have explicit cases, so reordering the enum does not change the
            // indexes.
            default:
                return 0;
        }
    }

    /**
     * 获取Pop窗位置
     *
     * @return 返回位置枚举
     */
    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    /**
     * 是否开启灵盾行为验证
     *
     * @return 开启行为验证返回true，反之false
     */
    public boolean isSmEnable() {
        return smEnable;
    }

    /**
     * 是否开启psk行为验证
     *
     * @return 开启行为验证返回true，反之false
     */
    public boolean isCheckEnable() {
        return checkEnable;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Check if used for cloud game.
     *
     * @return Returns true if used for cloud game, otherwise false.
     */
    public boolean isForCloud() {
        return forCloud;
    }

    public boolean isPortrait() {
        // This follows getOrientation, so it reflects the live activity, not only the configured
        // value. SENSOR_PORTRAIT also counts as portrait.
        final int orientation = getOrientation();
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation
                || ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == orientation;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    @NonNull
    @Override
    public String toString() {
        return "OperateConfig{" +
                "mDebugEnabled=" + debugEnabled +
                ", mOrientation=" + orientation +
                ", mGameKey='" + gameKey + '\'' +
                ", mForCloud=" + forCloud +
                ", mPopLogoStyle=" + popLogoStyle +
                ", mPopWinPosition=" + popWinPosition +
                ", mSMEnable=" + smEnable +
                ", mCheckEnable=" + checkEnable +
                ", mLoginOrientation=" + loginOrientation +
                ", mCompatNotch=" + compatNotch +
                ", mSupportExcess=" + supportExcess +
                '}';
    }

    /**
     * Right pop win logo styles
     */
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE,
        POPLOGOSTYLE_TWO,
        POPLOGOSTYLE_THREE,
        POPLOGOSTYLE_FOUR,
    }

    /**
     * Right pop win position style.
     *
     * Floating window position at the screen.
     */
    public enum PopWinPosition {
        POS_LEFT,
        POS_BOTTOM,
        POS_RIGHT,
        POS_TOP
    }

    /**
     * Build live configuration.
     */
    public static class Builder {
        Context context;            // Context, used later
        boolean debugEnabled;       // Debug mode indicator, default false
        int orientation;            // Login panel orientation
        String gameKey;             // Game key
        boolean forCloud;           // Tells if used for cloud game, default false
        PopLogoStyle popLogoStyle;       // 右侧Pop窗logo样式
        PopWinPosition popWinPosition;   // 右侧Pop窗位置
        boolean smEnable;                // 是否开启灵盾行为验证
        boolean checkEnable;             // 是否开启psk行为验证
        /**
         * The default is -1, and reset() does not touch this field.
         */
        int loginOrientation = -1;  // 登录窗口方向
        boolean compatNotch;        // 是否兼容刘海屏
        boolean supportExcess;      // 是否支持多账号切换

        // Keep the application context if one is given
        public Builder(Context context) {
            // A null context is allowed and leaves context null. Otherwise only the application
            // context is kept.
            if (context != null) {
                this.context = context.getApplicationContext();
            }
            reset();
        }

        /**
         * Defaults: landscape orientation, logo style ONE, position LEFT, and both behaviour
         * checks on. forCloud and compatNotch stay false, and gameKey stays null.
         */
        private void reset() {
            // 设置默认值，false表示不开启
            debugEnabled = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;
            popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
            popWinPosition = PopWinPosition.POS_LEFT;
            smEnable = true;
            checkEnable = true;
        }

        /**
         * Only these four orientations are accepted.
         */
        private boolean isValidOrientation(int orientation) {
            // 判断传入的横竖屏参数是否合法
            return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        public OperateConfig build() {
            return new OperateConfig(this);
        }

        /**
         * 兼容刘海屏.
         *
         * @param compatNotch 是否兼容刘海屏，默认不兼容.
         */
        public Builder setCompatNotch(boolean compatNotch) {
            this.compatNotch = compatNotch;
            return this;
        }

        /**
         * Set game key is used for initializing SDK.
         *
         * @param key Key string.
         */
        public Builder setGameKey(String key) {
            gameKey = key;
            return this;
        }

        /**
         * 设置SDK默认横竖屏样式.
         *
         * @param orientation 传入横竖屏参数. SCREEN_ORIENTATION_PORTRAIT-竖屏，
         *                    SCREEN_ORIENTATION_LANDSCAPE-横屏，
         *                    SCREEN_ORIENTATION_SENSOR_PORTRAIT、SCREEN_ORIENTATION_SENSOR_LANDSCAPE；
         *                    其他值忽略
         */
        public Builder setOrientation(int orientation) {
            // Invalid values are ignored without error. For example,
            // SCREEN_ORIENTATION_UNSPECIFIED (-1) keeps the current value, which is landscape by
            // default.
            if (isValidOrientation(orientation)) {
                this.orientation = orientation;
            }

            return this;
        }
    }
}
