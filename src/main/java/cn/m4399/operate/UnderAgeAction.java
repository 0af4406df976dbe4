/*
 * Fetches the under-age popup config with the base params and the user's state; on success it
 * builds a confirm dialog over Provider's current activity. Both buttons come from the config.
 * Each button dismisses the dialog, and the one whose func is "exit" also finishes the activity. A
 * failed fetch shows nothing.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The under-age popup: loads its config from the platform, then shows the tip over the top
 * activity with buttons that do their func.
 */
class UnderAgeAction {
    static final String POPUP_URL = "https://m.operator.example/openapiv2/underage-popup.html";

    void perform() {
        HttpRequest.create().url(POPUP_URL)
                .addParams(Provider.getInstance().getBaseParams())
                .addParam("state", Provider.getInstance().getUser().state)
                .request(PopupConfig.class, new ResultCallback<PopupConfig>() {
                    @Override
                    public void onResult(ApiResult<PopupConfig> result) {
                        // The activity is read when the reply arrives, not when perform was
                        // called, so the dialog goes over whatever activity is on top then.
                        if (result.isSuccess()) show(Provider.getInstance().getActivity(), result.data());
                    }
                });
    }

    private void show(final Activity activity, PopupConfig config) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(config.getTitle())
                .width(ResUtil.getDimenId("m4399_dialog_width_304"))
                .positiveButton(config.getOkButton().getName(), run(activity, config.getOkButton()))
                .negativeButton(config.getCancelButton().getName(), run(activity, config.getCancelButton()));
        // The under-age tip from the config is the dialog's body text.
        new ConfirmDialog(activity, builder, config.getUnderAgeTip()).show();
    }

    /**
     * Builds one listener per button, capturing that button's config and the activity.
     */
    private static DialogInterface.OnClickListener run(final Activity activity, final ButtonConfig button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any func other than "exit" only dismisses. Putting the constant first keeps a
                // null func from throwing.
                if ("exit".equals(button.getFunc())) activity.finish();
            }
        };
    }
}
