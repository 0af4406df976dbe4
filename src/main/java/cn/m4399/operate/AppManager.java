/*
 * Singleton that carries one recharge at a time from the game's request to its final callback.
 * recharge fetches the platform's recharge data, then stores the order, callback and data and
 * opens RechargeActivity on ChannelFragment. The data getters read that stored data, so they only
 * work after a successful load. Payers record their result through setPayResult, PayState holds
 * the payment's status code and message, and finishRecharge combines the two into the single
 * result handed to the game.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import cn.m4399.operate.provider.Provider;
import cn.m4399.operate.recharge.RechargeActivity;
import cn.m4399.operate.recharge.channel.ChannelFragment;
import cn.m4399.operate.recharge.status.StatusResult;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.network.HttpRequest;

/**
 * The recharge session: the game's order, the recharge data the platform gives for it, the
 * payment's status, and the game's result callback.
 */
public class AppManager {
    static final String INIT_URL = "https://m.operator.example/openapiv2/pay-init.html";
    private static final AppManager INSTANCE = new AppManager();

    /**
     * A code of -1 means no status is known yet. finishRecharge reports that as cancelled unless a
     * successful pay result exists.
     */
    private final PayState status = new PayState();
    private CardPayRequest order;
    private RechargeData data;
    private ApiResult<PayResult> payResult;
    private ResultCallback<PayResult> callback;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the recharge data for the order, then shows the channel page over the game. The
     * callback gets the outcome once recharge closes, or at once when the data cannot be loaded.
     */
    public void recharge(final Activity game, final CardPayRequest order, final ResultCallback<PayResult> callback) {
        // Sends the base params plus the money. The order and callback are stored only after a
        // successful reply, so a failed load reports straight to the callback and leaves the
        // stored session as it was.
        HttpRequest.create().url(INIT_URL)
                .addParams(Provider.getInstance().getBaseParams())
                .addParam("money", String.valueOf(order.getMoney()))
                .request(RechargeData.class, new ResultCallback<RechargeData>() {
                    @Override
                    public void onResult(ApiResult<RechargeData> result) {
                        if (!result.isSuccess()) {
                            // The failure keeps the request's code and message but carries no
                            // PayResult data.
                            callback.onResult(new ApiResult<PayResult>(result));
                            return;
                        }
                        AppManager.this.order = order;
                        AppManager.this.callback = callback;
                        data = result.data();
                        // The order gets the data so it can resolve its channel and coupons. It
                        // starts on the channel the platform names as current.
                        order.setData(data);
                        order.setChannelId(data.channelId);
                        // Clears the previous payment's result so finishRecharge cannot report it
                        // for this order.
                        payResult = null;
                        // The fragment is passed by class name, with an empty args bundle.
                        game.startActivity(new Intent(game, RechargeActivity.class)
                                .putExtra(AbsActivity.KEY_FRAGMENT, ChannelFragment.class.getName())
                                .putExtra(AbsActivity.KEY_ARGS, new Bundle()));
                    }
                });
    }

    public CardPayRequest getOrder() {
        return order;
    }

    public PayState getStatus() {
        return status;
    }

    /**
     * These getters read the last loaded data, so call them only after recharge has loaded it
     * successfully.
     */
    public List<Coupon> getCoupons() {
        return data.coupons.coupons;
    }

    public CouponInfo getCouponInfo() {
        return data.coupons;
    }

    public RetainInfo getRetain() {
        return data.retain;
    }

    public StatusResult.VipInfo getVip() {
        return data.vip.vip;
    }

    public VipContainerInfo getSkin() {
        return data.skin;
    }

    /** The youbi the user has, shown with the youbi channel; -1 when unknown. */
    public float getYoubiAmount() {
        return data.youbiAmount;
    }

    public int getYoubiBalance() {
        return data.youbiBalance;
    }

    public String getPayDesc(String channelId) {
        // Returns null when the platform sent no description for the channel. payDescs itself is
        // never null after parse.
        return data.payDescs.optString(channelId, null);
    }

    /** True, with the error shown, when the order cannot be paid: it has no channel. */
    public boolean interceptPay(Activity activity) {
        // A channel id that matches none of the loaded channels counts as having no channel.
        if (order.getChannel() == null) {
            showError(activity, ResUtil.getStringId("m4399_ope_pay_channel_create_error"));
            return true;
        }
        return false;
    }

    public void showError(Activity activity, int resId) {
        Toasts.showRes(resId);
    }

    public ApiResult<PayResult> getPayResult() {
        return payResult;
    }

    void setPayResult(ApiResult<PayResult> result) {
        payResult = result;
    }

    /**
     * Hands the game its result, once: the payment's last status, processing for a submitted order
     * with no status yet, or a failure with the status code.
     */
    public void finishRecharge() {
        // The callback is cleared before use, so a second call, or a call before any load, does
        // nothing.
        if (callback == null) return;
        ResultCallback<PayResult> cb = callback;
        callback = null;
        // A submitted order whose status is still unknown is reported as processing instead of
        // cancelled.
        if (status.code == -1 && payResult != null && payResult.isSuccess()) {
            status.code = Inquiry.PROCESSING_RESULT.code();
            status.message = Inquiry.PROCESSING_RESULT.message();
        }
        // With a pay result and a known status, the game gets that status and the pay result's
        // order data. Status 0 counts as success, and status 2, for example, is a failure with
        // code 2 and the same data. Without a pay result, or with status -1, the game gets a
        // failure carrying the status code and the cancelled text.
        cb.onResult(payResult != null && status.code != -1 ? new ApiResult<>(
                new ApiResult<Void>(status.code, status.code == 0, status.message), payResult.data())
                : new ApiResult<PayResult>(status.code, false, ResUtil.getStringValue(
                ResUtil.getStringId("m4399_ope_pay_status_cancelled_details"))));
    }

    public static class PayState {
        /**
         * -1 means no status yet.
         */
        public int code = -1;
        public String message;

        public void setCode(int code) {
            this.code = code;
        }
    }

    static class RechargeData implements ConfigParser {
        final ChannelGroup.Config channels = new ChannelGroup.Config();
        final CouponInfo coupons = new CouponInfo();
        final StatusResult vip = new StatusResult();
        final VipContainerInfo skin = new VipContainerInfo();
        RetainInfo retain;
        String channelId;
        float youbiAmount;
        int youbiBalance;
        JSONObject payDescs;

        @Override
        public boolean isSuccess(int httpCode, JSONObject json) {
            return new JsonResponseChecker().expect(200, "code").require("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            // The current channel id is read first because the channel list is parsed against it.
            channelId = json.optString("channel");
            channels.parse(json, channelId);
            // -1 marks an unknown youbi amount when the field is missing.
            youbiAmount = (float) json.optDouble("youbi_amount", -1);
            youbiBalance = json.optInt("youbi_balance");
            // An empty object replaces a missing pay_descs, so getPayDesc can look up any id.
            payDescs = json.optJSONObject("pay_descs") == null ? new JSONObject() : json.optJSONObject("pay_descs");
            retain = RetainInfo.parse(json.optJSONObject("retain"));
            JSONArray list = json.optJSONArray("coupons");
            // A missing coupons array leaves the list empty.
            for (int i = 0; list != null && i < list.length(); i++) {
                Coupon c = new Coupon();
                c.parse(list.optJSONObject(i));
                coupons.coupons.add(c);
            }
            vip.parse(json.optJSONObject("vip"));
            skin.parse(json.optJSONObject("skin"));
        }
    }
}
