/*
 * Base for payment fragments: loadArguments takes the current order from AppManager, reads the
 * level argument (default 0) and builds the matching channel, returning false when the order, the
 * arguments or the channel is missing.
 */
package cn.m4399.operate.recharge.channel;

import cn.m4399.operate.AbsPayChannel;
import cn.m4399.operate.AppManager;
import cn.m4399.operate.CardPayRequest;
import cn.m4399.operate.component.AbsFullScreenFragment;

public abstract class AbsPayFragment extends AbsFullScreenFragment {
    int level;
    AbsPayChannel channel;
    CardPayRequest order;

    @Override
    protected boolean loadArguments() {
        order = AppManager.getInstance().getOrder();
        if (order == null || getArguments() == null) {
            return false;
        }
        level = getArguments().getInt("AbsPayFragment.KEY_FRAGMENT_LEVEL", 0);
        channel = new PayChannelFactory().createChannel(order.getChannelId(), level);
        return channel != null;
    }
}
