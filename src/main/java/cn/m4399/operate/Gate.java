/*
 * Runs the gate check only when the config enables it: disabled reports SUCCESS at once, a dead
 * activity reports FAILURE, and otherwise GateLauncher receives the callback.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.Provider;

public class Gate {

    public static boolean isEnabled() {
        return Provider.getInstance().getConfig().options.enabled;
    }

    public static void checkAndRun(@NonNull Activity ctxt, @NonNull ResultCallback<Void> cb) {
        ApiResult<Void> result;
        if (isEnabled()) {
            if (AppUtils.isActivityAlive(ctxt)) {
                GateLauncher.launch(ctxt, cb);
                // The launcher now owns the callback; it is not called here.
                return;
            } else {
                Logger.info("activity not valid");
                result = ApiResult.FAILURE;
            }
        } else {
            result = ApiResult.SUCCESS;
        }
        cb.onResult(result);
    }
}
