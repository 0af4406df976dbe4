/*
 * Hosts the recharge flow: it applies the configured orientation, presets the shared payment
 * status code to -1 on create, and on destroy tells AppManager once that recharge has finished.
 */
package cn.m4399.operate.recharge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.m4399.operate.AppManager;
import cn.m4399.operate.OperateHub;
import cn.m4399.operate.support.app.AbsActivity;

public class RechargeActivity extends AbsActivity {
    /**
     * Guards closeRecharge so finishRecharge runs at most once per activity instance.
     */
    private boolean paymentClosed;

    private void closeRecharge() {
        if (!paymentClosed) {
            AppManager.getInstance().finishRecharge();
            paymentClosed = true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Skipped when no config is set.
        if (OperateHub.getInstance().getConfig() != null) {
            setRequestedOrientation(OperateHub.getInstance().getConfig().getOrientation());
        }

        super.onCreate(savedInstanceState);
        // Preset the result code of the payment.
        AppManager.getInstance().getStatus().setCode(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeRecharge();
    }
}
