/*
 * Shows the pay channels for the current order and rebinds the page when one is picked. initView
 * stores the mode flags, sets up the title bar with an FAQ action, builds the channel list and
 * then draws the order once. Picking an enabled channel marks it selected and asks the select
 * listener to bind the order to that channel with the current card-mode flag. The skin, order and
 * VIP card are then redrawn. In non-card mode, folded channels stay hidden behind an expand button
 * until it is pressed.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.TitleBar;

public class PayChannelPage extends PayPage {
    /**
     * Set from initView at first; it also becomes true once the folded channels are expanded.
     */
    private boolean isCardMode;
    private boolean isLoginMode;
    private PayCallback host;

    private void setupChannelList(final Activity activity, final View layout,
                                  final PaySelectListener selectListener) {
        // The visible channels depend on the card-mode flag as it stands when the list is set up.
        ChannelGroup channels = new ChannelGroup(getOrder().getChannelConfig());

        final ListView channelView =
                layout.findViewById(ResUtil.getViewId("m4399_ope_pay_channel_list"));
        final SimpleListAdapter<PayChannel> adapter = new SimpleListAdapter<>(channelView,
                channels.getVisible(isCardMode),
                PayChannelHolder.class,
                ResUtil.getLayoutId("m4399_ope_pay_channel_item"));

        // 绑定点击监听器
        channelView.setAdapter(adapter);
        channelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's items, which after expansion include
                // the appended folded channels.
                PayChannel chan = (PayChannel) adapter.getItem(position);
                // Disabled state is checked against the channel config at click time; such a click
                // changes neither the selection nor the order.
                if (chan.isDisabled(getOrder().getChannelConfig())) {
                    // 防止点击不可用的渠道
                    return;
                }
                adapter.select(position);
                onChannelSelected(activity, layout, chan.getId(), selectListener);
            }
        });

        // 点亮渠道图标或单选按钮
        adapter.setCheckedRule(new ItemRule<PayChannel>() {
            @Override
            public boolean test(PayChannel m) {
                return m.checked;
            }
        });

        // 初始化各项
        adapter.setEnabledRule(new ItemRule<PayChannel>() {
            @Override
            public boolean test(PayChannel m) {
                return m.isAvailable();
            }
        });

        // 短代渠道的展开按钮
        final TextView expandButton =
                layout.findViewById(
                        ResUtil.getViewId("m4399_ope_pay_channel_expander"));
        // 未展开且有折叠的渠道时，显示展开按钮
        if (isCardMode || channels.folded.isEmpty()) {
            expandButton.setVisibility(View.GONE);
            channelView.setPadding(0, 0, 0, ResUtil.dpToPx(6.0F));
        } else {
            setOnClick(layout,
                    ResUtil.getViewId("m4399_ope_pay_channel_expander"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expanding is one-way. The button hides, folded channels are
                            // appended, and isCardMode becomes true, so later bindOrder calls pass
                            // true.
                            v.setVisibility(View.GONE);
                            channelView.setPadding(0, 0, 0, ResUtil.dpToPx(6.0F));
                            adapter.append(channels.folded);
                            isCardMode = true;
                        }
                    });
        }
    }

    private void onChannelSelected(Activity activity, View layout, String channel,
                                   PaySelectListener selectListener) {
        // Switch to another channel, and redraw view type specially.
        selectListener.bindOrder(channel, isCardMode);
        // The listener runs first, so the redraw shows the order bound to the new channel.
        refreshView(activity, layout);
    }

    private void applyTheme(View layout) {
        // 更改对应的皮肤
        new VipCardBinder().bindVipContainer((ViewGroup) layout, AppManager.getInstance().getSkin());
    }

    private void refreshView(Activity activity, View layout) {
        // The skin is applied first, then the order and then the VIP card, each rebinding views
        // already in the layout.
        applyTheme(layout);
        bindOrder(layout);
        new VipCardBinder().bindVip((ViewGroup) layout);
    }

    @Override
    public void initView(final AbsActivity activity, View layout, boolean isCardMode,
                         boolean isLoginMode, PaySelectListener selectListener, PayCallback host) {
        this.isCardMode = isCardMode;
        this.isLoginMode = isLoginMode;
        this.host = host;

        TitleBar titleBar = initTitleBar(activity, layout);
        titleBar.setTitle(ResUtil.getStringId("m4399_ope_pay_action_4399"));
        titleBar.setAction(ResUtil.getLayoutId("m4399_ope_pay_faq_entry_short"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaqFragment.show(activity);
            }
        });

        // The list is built before the first refresh, so its click handler and expander are in
        // place when the order is first drawn.
        setupChannelList(activity, layout, selectListener);

        refreshView(activity, layout);
    }
}
