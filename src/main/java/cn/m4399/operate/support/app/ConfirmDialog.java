/*
 * Fills the message view in initView, after BaseDialog has bound the title and buttons.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;

import cn.m4399.operate.ResUtil;

/**
 * A title, a message and two buttons; the builder's layout, or the plain confirm layout.
 */
public class ConfirmDialog extends BaseDialog {
    private final CharSequence message;

    public ConfirmDialog(Activity activity, AbsDialog.Builder builder) {
        this(activity, builder, null);
    }

    public ConfirmDialog(Activity activity, AbsDialog.Builder builder, int messageResId) {
        this(activity, builder, ResUtil.getStringValue(messageResId));
    }

    public ConfirmDialog(Activity activity, AbsDialog.Builder builder, CharSequence message) {
        // When the builder has no layout, the plain confirm layout is written into the caller's
        // own builder, so that builder keeps it for later dialogs too.
        super(activity, builder.layout != 0 ? builder
                : builder.layout(ResUtil.getLayoutId("m4399_ope_support_dialog_confirm_message")));
        this.message = message;
        setOwnerActivity(activity);
    }

    @Override
    protected void initView() {
        // A null message keeps whatever text the layout gives the message view.
        if (message != null) setText(ResUtil.getViewId("m4399_id_tv_dialog_message"), message);
    }
}
