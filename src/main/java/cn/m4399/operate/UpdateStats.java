/*
 * Sends update-flow tracking events, each only while the provider config enables update stats.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.Provider;

/**
 *  升级功能的数据埋点.
 */
public class UpdateStats {

    public static void trackGame() {
        if (!isEnabled()) return;
        Stats.track("dujia-update-game");
    }

    /**
     * Read on every call, so toggling the config takes effect at once.
     */
    private static boolean isEnabled() {
        return Provider.getInstance().getConfig().updateStats.enabled;
    }

    /**
     * 开始下载的时候
     */
    public static void trackDownload() {
        // Download, update-click and wap tracking first send the game event too, so each records
        // two events; install sends only its own.
        trackGame();

        if (!isEnabled()) return;

        Stats.track("dujia-update-inside-download");
    }

    /**
     * 点击安装按钮
     */
    public static void trackInstall() {
        if (!isEnabled()) return;

        Stats.track("dujia-update-inside-install");
    }

    /**
     * 点击升级的按钮
     * @param action 点击按钮 action
     */
    public static void trackUpdateClick(int action) {
        trackGame();

        if (!isEnabled()) return;

        // Actions 0, 1 and 2 map to their own events; any other action records just the game
        // event.
        switch (action) {
            case 0:
                Stats.track("dujia-update-yxh-action");
                break;
            case 1:
                Stats.track("dujia-update-yxh-label");
                break;
            case 2:
                Stats.track("dujia-update-yxh-wap_url_null");
                break;
            default:
                break;
        }
    }

    public static void trackWap() {
        trackGame();

        if (!isEnabled()) return;

        Stats.track("dujia-update-wap");
    }
}
