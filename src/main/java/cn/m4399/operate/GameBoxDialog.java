/*
 * Builds a confirm dialog whose title, message and button texts come from string resources. The
 * update flag picks between install and update wording. Cancel only dismisses the dialog. The
 * positive button dismisses it and opens the download page in a viewer, with the trace string
 * added as a query parameter.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Tells the user to install the game box, or to update it when it cannot take the request; going
 * on opens its download page with the trace.
 */
public class GameBoxDialog {
    static final String DOWNLOAD_URL = "https://m.operator.example/gamebox/download.html";

    /**
     * traceResId must name a string resource; it is resolved only when the user taps the positive
     * button.
     */
    public void show(final Activity activity, boolean update, final int traceResId) {
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(ResUtil.getStringId("m4399_ope_warning"))
                .width(ResUtil.getDimenId("m4399_dialog_width_304"))
                .negativeButton(ResUtil.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .positiveButton(ResUtil.getStringId(update ? "m4399_ope_gamebox_update" : "m4399_ope_gamebox_install"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // buildUpon keeps the page's path and appendQueryParameter encodes
                                // the trace, so spaces or ampersands in it do not break the URL.
                                Uri page = Uri.parse(DOWNLOAD_URL).buildUpon()
                                        .appendQueryParameter("trace", ResUtil.getStringValue(traceResId)).build();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
                            }
                        });
        new ConfirmDialog(activity, builder, ResUtil.getStringId(update
                ? "m4399_ope_gamebox_update_message" : "m4399_ope_gamebox_install_message")).show();
    }
}
