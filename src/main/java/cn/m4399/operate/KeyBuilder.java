package cn.m4399.operate;

import cn.m4399.operate.provider.Provider;

/**
 *  构建游戏 key 的辅助类.
 */
public class KeyBuilder {

    StringBuilder builder;

    /**
     * Needs the game config and provider config loaded. The result is "sdk" plus the formatted
     * key; append("a") then adds "-a".
     */
    public KeyBuilder() {
        // 统一以 sdk 为前缀
        builder = new StringBuilder("sdk").append(
                ResUtil.getFormattedString(
                        ResUtil.getStringId("m4399_ope_action_game_key_name"),
                        OperateHub.getInstance().getConfig().getGameKey(),
                        Provider.getInstance().getConfig().game.name));
    }

    public KeyBuilder append(String key) {
        builder.append("-").append(key);
        return this;
    }

    public String build() {
        return builder.toString();
    }
}
