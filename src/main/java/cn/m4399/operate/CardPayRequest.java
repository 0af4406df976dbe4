/*
 * Order the game builds and the recharge flow fills in. The constructor fixes commodity and price,
 * while channel, coupon and recharge data are set as the user chooses. amount holds the price
 * after the chosen coupon. getChannel and getChannelConfig read the data that AppManager passes
 * in, so they only work after setData.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's recharge order: what is bought, its price, and how it is paid (channel, coupon and the
 * channel's own args).
 */
public class CardPayRequest {
    public final Amount amount = new Amount();
    private final Commodity commodity = new Commodity();
    private final Map<String, String> args = new HashMap<>();
    private String channelId;
    private String payDesc;
    private String couponId = "";
    private AppManager.RechargeData data;

    /**
     * @param money the price in yuan
     */
    public CardPayRequest(String commodityName, int money) {
        commodity.name = commodityName;
        // price stays the full amount; only amount.value changes with coupons.
        commodity.price = money;
        amount.value = money;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public int getMoney() {
        return commodity.price;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getCouponId() {
        return couponId;
    }

    /** The chosen coupon, one of the recharge's coupons, takes its money off the price. */
    public void setCouponId(String couponId) {
        this.couponId = couponId;
        // Resetting to the full price first means an unknown id removes an earlier discount. For
        // example, price 30 with a coupon worth 5 gives 25, and if several coupons share the id,
        // the last one wins. The coupon list comes from AppManager, so recharge data must already
        // be loaded.
        amount.value = commodity.price;
        for (Coupon c : AppManager.getInstance().getCoupons()) {
            if (c.id.equals(couponId)) amount.value = commodity.price - c.money;
        }
    }

    /** The channels the platform offers for this order. */
    public ChannelGroup.Config getChannelConfig() {
        return data.channels;
    }

    /** The order's current channel, null when it has none. */
    public PayChannel getChannel() {
        for (PayChannel c : data.channels.list) {
            // Returns the first channel whose id equals channelId.
            if (c.getId().equals(channelId)) return c;
        }
        return null;
    }

    void setData(AppManager.RechargeData data) {
        this.data = data;
    }

    public void putArg(String name, Object value) {
        // Values are stored as strings, so a null value becomes "null". submit adds these args
        // after its own fields.
        args.put(name, String.valueOf(value));
    }

    Map<String, String> getArgs() {
        return args;
    }

    public static class Amount {
        int value;

        public int getValue() {
            return value;
        }
    }

    public static class Commodity {
        String name;
        int price;

        public String getName() {
            return name;
        }

        public int price() {
            return price;
        }
    }
}
