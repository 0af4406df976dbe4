/*
 * Adapts a payer to the channel starter interface: the default start forwards its arguments
 * unchanged to pay, so implementers write only pay.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.app.AbsActivity;

public class PayFlow {

    /** Pays an order; as a channel's starter, starting is paying. */
    public interface Payer extends AbsPayChannel.Starter {
        void pay(AbsActivity activity, CardPayRequest order, ResultCallback<PayResult> callback);

        @Override
        default void start(AbsActivity activity, CardPayRequest request, ResultCallback<PayResult> listener) {
            pay(activity, request, listener);
        }
    }
}
