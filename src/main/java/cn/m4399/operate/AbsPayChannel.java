/*
 * Holds the view settings a payment channel screen needs and picks the payer that submits its
 * order. Subclasses fill layoutId, page, confirmTextId and starter. setChannelId must run before
 * getPayer, because the payer is chosen from that id; a null id is not "0", so it gets a coupon
 * payment with a null pay type.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * A pay channel's screen: its layout, page and confirm text, what confirming starts, and the
 * payer that submits the order.
 */
public abstract class AbsPayChannel {
    protected int layoutId;
    protected PayPage page;
    protected int confirmTextId;
    protected Starter starter;
    private String channelId;

    public interface Starter {
        void start(AbsActivity activity, CardPayRequest request, ResultCallback<PayResult> listener);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public PayPage getPage() {
        return page;
    }

    public int getConfirmTextId() {
        return confirmTextId;
    }

    public Starter getStarter() {
        return starter;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /** Youbi channel "0" exchanges the balance; every other channel pays with the coupon payment. */
    public PayFlow.Payer getPayer() {
        if ("0".equals(channelId)) return new YoubiExchange();
        // Each call builds a new payer, so no payment state carries over from one call to the
        // next.
        CouponPayment payment = new CouponPayment();
        payment.setPayType(channelId);
        return payment;
    }
}
