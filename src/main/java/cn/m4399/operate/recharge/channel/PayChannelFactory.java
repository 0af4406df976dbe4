/*
 * Maps a channel id and a page level to an AbsPayChannel that supplies a layout, a page, a
 * confirm-button text and a starter. Level 0 uses defaultChannels and any other level uses
 * cardChannels. Ids 222 and 160 take two steps: at level 0 their starter pushes a ChannelFragment
 * with level 1, whose loadArguments asks again and now gets a CardPayChannel. Other channels pay
 * directly through startPay.
 */
package cn.m4399.operate.recharge.channel;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.m4399.operate.AbsPayChannel;
import cn.m4399.operate.AppManager;
import cn.m4399.operate.CardPayPage;
import cn.m4399.operate.CardPayRequest;
import cn.m4399.operate.Instantiator;
import cn.m4399.operate.PayChannelPage;
import cn.m4399.operate.PayResult;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.KeyValueMap;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsFragment;

/**
 * Factory of payment channels.
 */
public class PayChannelFactory {
    private static final PayChannelMap defaultChannels;
    private static final PayChannelMap cardChannels;

    static {
        defaultChannels = new PayChannelMap()
                .register("0", DefaultPayChannel.class)
                .register("39", DefaultPayChannel.class)
                .register("54", DefaultPayChannel.class)
                .register("55", DefaultPayChannel.class)
                .register("77", DefaultPayChannel.class)
                .register("126", DefaultPayChannel.class)
                .register("136", DefaultPayChannel.class)
                // Card pay may be launch in second channel page.
                .register("222", NextStepPayChannel.class)
                .register("160", NextStepPayChannel.class);

        cardChannels = new PayChannelMap()
                .register("222", CardPayChannel.class)
                .register("160", CardPayChannel.class);
    }

    @Nullable
    public AbsPayChannel createChannel(String channelId, int level) {
        // Any nonzero level selects the card table; for example, id "39" at level 1 finds no class
        // there.
        PayChannelMap pcm = level == 0 ? defaultChannels : cardChannels;
        // Ids missing from the selected table yield null from lookup.
        Class clz = (Class) pcm.lookup(channelId, null);

        AbsPayChannel ch = (AbsPayChannel) Instantiator.newInstance(clz);
        // Returns null when no instance was made, which ChannelFragment and AbsPayFragment treat
        // as a failed channel.
        if (ch != null) {
            ch.setChannelId(channelId);
        }
        return ch;
    }

    private static class DefaultPayChannel extends AbsPayChannel {
        public DefaultPayChannel() {
            // Shared defaults; subclasses overwrite only the fields they change after this
            // constructor runs.
            layoutId = ResUtil.getLayoutId("m4399_ope_pay_channel_fragment");
            page = new PayChannelPage();
            confirmTextId = ResUtil.getStringId("m4399_ope_pay_now");
            starter = new Starter() {
                @Override
                public void start(AbsActivity activity, CardPayRequest request,
                                  ResultCallback<PayResult> listener) {
                    DefaultPayChannel.this.startPay(activity, request, listener);
                }
            };
        }

        protected final void startPay(AbsActivity activity, CardPayRequest request,
                                      ResultCallback<PayResult> listener) {
            // The payer runs only when AppManager does not intercept the payment.
            if (!AppManager.getInstance().interceptPay(activity)) {
                getPayer().pay(activity, request, listener);
            }
        }
    }

    private static class CardPayChannel extends DefaultPayChannel {
        public CardPayChannel() {
            layoutId = ResUtil.getLayoutId("m4399_ope_pay_card_fragment");
            // The card page also acts as the starter of this channel.
            CardPayPage cardPage = new CardPayPage() {
                @Override
                public void onConfirm(AbsActivity act, CardPayRequest request,
                                      ResultCallback<PayResult> listener) {
                    CardPayChannel.this.startPay(act, request, listener);
                }
            };
            // The same object serves as page and starter, so the confirm button calls this page as
            // its starter, and its onConfirm ends in startPay.
            page = cardPage;

            confirmTextId = ResUtil.getStringId("m4399_ope_pay_confirm");
            starter = cardPage;
        }
    }

    private static class NextStepPayChannel extends DefaultPayChannel {
        public NextStepPayChannel() {
            // Keeps the default layout and page; only the button text and the starter differ.
            confirmTextId = ResUtil.getStringId("m4399_ope_pay_next_step");
            starter = new Starter() {
                @Override
                public void start(AbsActivity activity, CardPayRequest request,
                                  ResultCallback<PayResult> listener) {
                    // Load the card pay page which show at the second channel fragment.
                    Bundle args = new Bundle();
                    // Level 1 makes the new fragment resolve this id in cardChannels.
                    args.putInt("AbsPayFragment.KEY_FRAGMENT_LEVEL", 1);
                    AbsFragment f = AbsFragment.newInstance(ChannelFragment.class, args);
                    // If newInstance gives no fragment, the user sees a creation error instead.
                    if (f == null) {
                        AppManager.getInstance().showError(activity,
                                ResUtil.getStringId("m4399_ope_pay_channel_create_error"));
                    } else {
                        activity.startFragment(f, true);
                    }
                }
            };
        }
    }

    /**
     * Lets the table be filled through either with or register, while entries are still stored by
     * the base map.
     */
    private static class PayChannelMap extends KeyValueMap {

        @Override
        public KeyValueMap with(Object key, Object value) {
            return register((String) key, (Class) value);
        }

        public PayChannelMap register(String channel, Class<? extends AbsPayChannel> c) {
            // Calls super.with rather than with, because the override above delegates here and
            // would otherwise recurse.
            super.with(channel, c);
            return this;
        }
    }
}
