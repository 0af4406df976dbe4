/*
 * Shows one payment channel's page and confirm button, and turns a confirmation into a payment
 * whose result opens a PayStatusFragment. The channel is built by PayChannelFactory in
 * loadArguments and rebuilt whenever bindOrder switches channel. loadPayChannels then builds the
 * page with this fragment as both listeners. A result that arrives while the fragment is not
 * resumed waits in pendingResult for onResume.
 */
package cn.m4399.operate.recharge.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.os.SystemClock;
import android.view.View;

import cn.m4399.operate.AppManager;
import cn.m4399.operate.CardPayRequest;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PayDialogs;
import cn.m4399.operate.PayResult;
import cn.m4399.operate.PaySelectListener;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Stats;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsFragment;

/**
 * The fragment contains some of recharge channels.
 */
public class ChannelFragment extends AbsPayFragment implements PaySelectListener, PayCallback {
    boolean orderLoaded;
    boolean fromOrder;
    private String payDesc;
    ApiResult<PayResult> pendingResult;

    /**
     * Create a fragment for showing the payment status.
     */
    private void showPayStatus(ApiResult<PayResult> result) {
        Bundle args = new Bundle();
        // The status page refreshes when a channel is chosen or the payment succeeded; for
        // example, an empty channel id with a failed result passes false.
        args.putBoolean("PayStatusFragment.KEY_NEED_REFRESH",
                !TextUtils.isEmpty(order.getChannelId()) || result.isSuccess());
        startFragment(AbsFragment.newInstance(PayStatusFragment.class, args), false);
    }

    protected void setupConfirmButton() {
        setText(ResUtil.getViewId("m4399_ope_pay_view_confirm_text"), channel.getConfirmTextId());
        setOnClick(ResUtil.getViewId("m4399_ope_pay_view_confirm_text"),
                new View.OnClickListener() {
                    long lastClickTime;

                    @Override
                    public void onClick(View v) {
                        long now = SystemClock.elapsedRealtime();
                        // Every tap updates lastClickTime, even an ignored one, so a run of taps
                        // less than 2000 ms apart starts only one payment: taps at 0, 1500 and
                        // 3000 ms start a payment only at 0.
                        if (now - lastClickTime > 2 * 1000) {
                            // ****Handle user's confirm event here****.
                            AbsActivity act = (AbsActivity) getActivity();
                            channel.getStarter().start(act, order, new ResultCallback<PayResult>() {
                                @Override
                                public void onResult(ApiResult<PayResult> result) {
                                    Logger.info("*************: %s, fragment resumed?", result,
                                            isResumed());
                                    // Only a resumed fragment switches to the status page;
                                    // otherwise onResume does it later.
                                    if (isResumed()) {
                                        showPayStatus(result);
                                    } else {
                                        //  Handle when fragment is invisibly.
                                        pendingResult = result;
                                    }
                                }
                            });

                            Stats.report(114);
                        }

                        lastClickTime = now;
                    }
                });
    }

    @Override
    public void bindOrder(String channelId, boolean fromOrder) {
        CardPayRequest newOrder = AppManager.getInstance().getOrder();
        newOrder.setChannelId(channelId);
        // While orderLoaded is false, the description is looked up again for the new channel; an
        // empty channel id leaves the order with no description.
        if (!orderLoaded) {
            payDesc = AppManager.getInstance().getPayDesc(newOrder.getChannelId());
        }
        newOrder.setPayDesc(TextUtils.isEmpty(channelId) ? null : payDesc);

        this.fromOrder = fromOrder;

        // Rebuilt at level 0 so the confirm button follows the newly selected channel.
        channel = new PayChannelFactory().createChannel(order.getChannelId(), 0);
        if (channel == null) {
            // No screen for this channel: say so, and confirming starts nothing.
            AppManager.getInstance().showError(getActivity(), ResUtil.getStringId("m4399_ope_pay_channel_create_error"));
            setOnClick(ResUtil.getViewId("m4399_ope_pay_view_confirm_text"), null);
            return;
        }
        setupConfirmButton();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != pendingResult) {
            showPayStatus(pendingResult);
            pendingResult = null;
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 as the layout after reporting the broken state when no channel was built.
        if (channel == null) {
            AppManager.getInstance().showError(getActivity(), ResUtil.getStringId("m4399_error_broken_state"));
            return 0;
        }
        return channel.getLayoutId();
    }

    @Override
    protected void loadPayChannels() {
        AbsActivity act = (AbsActivity) getActivity();
        channel.getPage().initView(act, rootView, fromOrder, orderLoaded,
                this, this);

        // Fills payDesc from the order only if bindOrder has not already set it.
        if (payDesc == null) {
            payDesc = AppManager.getInstance().getOrder().getPayDesc();
        }
        setupConfirmButton();

        Stats.report(101);
    }

    @Override
    public boolean interceptBack() {
        int resultCode = AppManager.getInstance().getStatus().code;
        // Only the first-level page, with the status still at the -1 preset by RechargeActivity,
        // consumes back and shows the retain dialog; a confirmed dialog closes the page, otherwise
        // back is left to the caller.
        boolean normal = (level == 0 && resultCode == -1);
        if (normal) {
            PayDialogs dm = new PayDialogs();
            dm.showRetainDialog(getActivity(), new ResultCallback<Void>() {
                @Override
                public void onResult(ApiResult<Void> result) {
                    if (result.isSuccess()) {
                        close();
                    }
                }
            });
        }
        return normal;
    }
}
