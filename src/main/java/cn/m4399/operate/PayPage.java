/*
 * Base for a channel screen's body: subclasses build their views in initView, and the shared
 * helpers fill the order part of the layout. bindOrder writes the commodity name and the amount,
 * then wires the coupon entry so that closing the coupon selector writes the amount again.
 * getOrder asks AppManager on every call, so each bind reads the order as it stands at that
 * moment.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.recharge.coupon.CouponSelectorDialog;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.TitleBar;

/**
 * The body of a channel screen, bound to the recharge order.
 */
public abstract class PayPage {

    public abstract void initView(AbsActivity activity, View layout, boolean isCardMode, boolean isLoginMode,
                                  PaySelectListener selectListener, PayCallback host);

    protected TitleBar initTitleBar(Activity activity, View layout) {
        return new TitleBar(activity, layout);
    }

    protected CardPayRequest getOrder() {
        return AppManager.getInstance().getOrder();
    }

    /**
     * Throws a NullPointerException when the layout has no view with that id, since findViewById
     * then returns null.
     */
    protected void setOnClick(View layout, int id, View.OnClickListener listener) {
        layout.findViewById(id).setOnClickListener(listener);
    }

    /** The commodity, the money to pay, and the coupon entry that opens the coupon selector. */
    protected void bindOrder(final View layout) {
        CardPayRequest order = getOrder();
        ((TextView) layout.findViewById(ResUtil.getViewId("m4399_ope_pay_order_commodity")))
                .setText(order.getCommodity().getName());
        bindAmount(layout);
        setOnClick(layout, ResUtil.getViewId("m4399_ope_pay_coupon_entry"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's context is cast to Activity, so the coupon entry must sit in
                // a layout inflated with an activity's context.
                CouponSelectorDialog selector = new CouponSelectorDialog((Activity) v.getContext());
                // The chosen coupon changes the money to pay.
                selector.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismiss, whether a coupon was chosen or not, so the shown
                        // amount always follows getOrder().amount.
                        bindAmount(layout);
                    }
                });
                selector.show();
            }
        });
    }

    /**
     * Reads the order afresh each time, so it shows any coupon change made since the last bind.
     */
    protected void bindAmount(View layout) {
        ((TextView) layout.findViewById(ResUtil.getViewId("m4399_ope_pay_order_amount"))).setText(
                ResUtil.getFormattedString(ResUtil.getStringId("m4399_ope_pay_money_formatter"), getOrder().amount.getValue()));
    }
}
