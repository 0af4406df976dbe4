/*
 * A notice dialog over Provider's current activity, with a fixed layout at full width and a
 * translucent content theme. initView fills the title and message views and makes the "don't show
 * again" view flip its selected flag on each tap. The ok button only dismisses the dialog.
 */
package cn.m4399.operate.account.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ResUtil;
import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.BaseDialog;

/**
 * A notice over the top activity: its title and content, a "don't show again" box and an ok
 * button that closes it.
 */
public class NoticeDialog extends BaseDialog {
    private final String title;
    private final String content;

    public NoticeDialog(String title, String content) {
        // The activity is read at construction, so the dialog belongs to whatever activity is on
        // top when it is created.
        super(Provider.getInstance().getActivity(), new AbsDialog.Builder()
                .layout(ResUtil.getLayoutId("m4399_ope_notice_dialog"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .theme(ResUtil.getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent"))
                .positiveButton(ResUtil.getStringId("m4399_ope_notice_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
        // initView reads these fields, so it must not run before they are set here.
        this.title = title;
        this.content = content;
    }

    @Override
    protected void initView() {
        setText(ResUtil.getViewId("m4399_id_tv_dialog_title"), title);
        setText(ResUtil.getViewId("m4399_id_tv_dialog_message"), content);
        setOnClick(ResUtil.getViewId("m4399_ope_id_cb_select_not_tip"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the view's selected flag, from unselected to selected and back.
                v.setSelected(!v.isSelected());
            }
        });
    }
}
