/*
 * Callback through which a channel screen asks its host to rebind the order to another channel.
 */
package cn.m4399.operate;

/**
 * Switches the order to a channel; fromOrder keeps the folded channels shown.
 */
public interface PaySelectListener {
    void bindOrder(String channelId, boolean fromOrder);
}
