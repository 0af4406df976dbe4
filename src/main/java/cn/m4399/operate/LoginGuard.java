package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.Provider;

/**
 * Runs the {@link Gate} check before the next actions when the provider config enables it.
 */
public class LoginGuard {
    /** @return the singleton instance. */
    @NonNull
    public static LoginGuard getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Any missing part counts as disabled: the config, its gateSwitch or the enabled flag.
     */
    private boolean isProviderReady() {
        ProviderConfig config = Provider.getInstance().getConfig();
        if (config != null) {
            ProviderConfig.GateSwitch gateSwitch = config.gateSwitch;
            if (gateSwitch != null) {
                return gateSwitch.enabled;
            }
        }
        return false;
    }

    /**
     * Check if it is safe to perform the next actions. The check runs on the UI thread of the host.
     *
     * @param host host activity to show the real user interfaces.
     * @param callback callback result of checking. Usually if successful, the application SHOULD
     *     continue performing the next actions.
     */
    public void checkAndRun(@NonNull final Activity host,
                            @NonNull final ResultCallback<Void> callback) {

        // Both branches run on the UI thread, so the callback arrives there even when the gate is
        // skipped.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The config is read when the runnable runs, not when checkAndRun is called.
                if (isProviderReady()) {
                    Gate.checkAndRun(host, callback);
                } else {
                    callback.onResult(ApiResult.SUCCESS);
                }
            }
        });
    }

    /**
     * INSTANCE is created on the first getInstance call; class initialization makes that
     * thread-safe.
     */
    static class SingletonHolder {
        private static final LoginGuard INSTANCE = new LoginGuard();
    }
}
