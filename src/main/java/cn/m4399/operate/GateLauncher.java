package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Shows the gate with the provider config's title and text: go on gives SUCCESS, cancel FAILURE.
 */
class GateLauncher {

    static void launch(Activity host, final ResultCallback<Void> callback) {
        ProviderConfig.GateSwitch gate = Provider.getInstance().getConfig().gateSwitch;
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(gate.title)
                .width(ResUtil.getDimenId("m4399_dialog_width_304"))
                .positiveButton(ResUtil.getStringId("m4399_action_goon"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onResult(ApiResult.SUCCESS);
                    }
                })
                .negativeButton(ResUtil.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onResult(ApiResult.FAILURE);
                    }
                });
        new ConfirmDialog(host, builder, gate.text).show();
    }
}
