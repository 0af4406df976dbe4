/*
 * Card payment page: initView shows the order's title, commodity and amount and binds the two
 * input fields, and pay either shows a warning dialog or, once the user has confirmed on this page
 * instance, goes straight to the subclass's onConfirm. The confirmed flag belongs to the instance,
 * so a new page asks again. buildParams must run after initView, because it reads the input fields
 * that initView assigns.
 */
package cn.m4399.operate;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * Card payment asks for confirmation once. After "go on" is pressed, later pay calls go to onConfirm
 * directly.
 */
public abstract class CardPayPage extends PayPage implements PayFlow.Payer {
    private EditText cardNumberInput;
    private EditText passwordInput;

    /**
     * Stays false until the dialog's positive button is pressed; no shown path sets it back to
     * false.
     */
    private boolean confirmed;

    @Override
    public void pay(final AbsActivity activity, CardPayRequest payAgent,
                    final ResultCallback<PayResult> callback) {
        // On a page that is already confirmed, the dialog is skipped and the current inputs are
        // read at once.
        if (confirmed) {
            onConfirm(activity, buildParams(), callback);
            return;
        }

        final AbsDialog.Builder b = new AbsDialog.Builder();
        b.title(ResUtil.getStringId("m4399_ope_warning"));
        b.width(ResUtil.getDimenId("m4399_dialog_width_304"));
        // Cancel only closes the dialog, so callback is not called on this path and the caller
        // gets no result.
        b.negativeButton(ResUtil.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.positiveButton(ResUtil.getStringId("m4399_action_goon"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is set before onConfirm so a repeated pay skips the dialog.
                confirmed = true;
                dialog.dismiss();
                onConfirm(activity, buildParams(), callback);
            }
        });
        new ConfirmDialog(activity, b, ResUtil.getStringId("m4399_ope_pay_card_confirm_message")).show();
    }

    private CardPayRequest buildParams() {
        // The args are put on the request returned by getOrder, and that same reference is
        // returned.
        CardPayRequest p = getOrder();
        // The input text is read when onConfirm runs, not when the view is built.
        p.putArg("kastr", cardNumberInput.getText());
        p.putArg("kapwd", passwordInput.getText());

        return p;
    }

    @Override
    public void initView(AbsActivity activity, View layout, boolean isVIP, boolean isLogin,
                         PaySelectListener selectListener, PayCallback host) {
        initTitleBar(activity, layout).setTitle(getOrder().getChannel().title);

        bindOrder(layout);
        // Both fields must be bound here before pay runs, because buildParams dereferences them.
        cardNumberInput = layout.findViewById(ResUtil.getViewId("m4399_ope_pay_card_number"));
        passwordInput = layout.findViewById(ResUtil.getViewId("m4399_ope_pay_card_password"));
    }

    protected abstract void onConfirm(AbsActivity activity, CardPayRequest payAgent, ResultCallback<PayResult> cb);

    @Override
    protected void bindOrder(final View layout) {
        // Sets the commodity name and then leaves the amount display to bindAmount.
        CardPayRequest p = getOrder();

        TextView commodityView =
                layout.findViewById(ResUtil.getViewId("m4399_ope_pay_order_commodity"));
        commodityView.setText(p.getCommodity().getName());
        bindAmount(layout);
    }
}
