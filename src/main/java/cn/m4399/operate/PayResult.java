/*
 * Immutable pair of ids for a submitted payment, both set once in the constructor.
 */
package cn.m4399.operate;

/**
 * A submitted payment: the platform's order id for it, and its channel.
 */
public class PayResult {
    public final String orderId;
    public final String channelId;

    public PayResult(String orderId, String channelId) {
        this.orderId = orderId;
        this.channelId = channelId;
    }
}
