/*
 * Singleton entry point that keeps the game's config for getConfig and starts the SDK. init starts
 * the core SDK on the application context, registers the activity with the provider, optionally
 * measures the display cutout, and then requests the server config.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The SDK's start: keeps the game's config and loads the server config.
 */
public class OperateHub {
    static final String CONFIG_URL = "https://m.operator.example/openapiv2/sdk-config.html";
    private static final OperateHub INSTANCE = new OperateHub();

    private OperateConfig config;

    public static OperateHub getInstance() {
        return INSTANCE;
    }

    public OperateConfig getConfig() {
        return config;
    }

    /**
     * Starts the SDK over the game's activity. The callback gets SUCCESS once the server config is
     * loaded, else the failure of loading it.
     */
    public void init(Activity activity, OperateConfig config, final ResultCallback<Void> callback) {
        this.config = config;
        Sdk.init(new Sdk.Options(activity.getApplicationContext()));
        Provider.getInstance().trackActivity(activity);
        // Cutout detection runs alongside the config request and writes its height to the current
        // screen whenever it arrives; the init callback does not wait for it.
        if (config.isCompatNotch()) {
            new CutoutDetector().detectCutout(activity, new ResultCallback<Integer>() {
                @Override
                public void onResult(ApiResult<Integer> result) {
                    ScreenManager.instance().current().cutoutHeight = result.data();
                }
            }, true);
        }

        HttpRequest request = HttpRequest.create();
        request.url(CONFIG_URL);
        request.addParams(Provider.getInstance().getBaseParams());
        request.request(ProviderConfig.class, new ResultCallback<ProviderConfig>() {
            @Override
            public void onResult(ApiResult<ProviderConfig> result) {
                if (result.isSuccess()) {
                    // Only a successful reply replaces the provider's config; a failure keeps
                    // whatever it held.
                    Provider.getInstance().setConfig(result.data());
                }
                // Wraps the config result as a Void result, so the caller hears success or failure
                // either way.
                callback.onResult(new ApiResult<Void>(result));
            }
        });
    }
}
