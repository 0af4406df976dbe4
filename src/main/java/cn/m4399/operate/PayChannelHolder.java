/*
 * Binds one pay channel to a list row: initView looks up the icon, name, radio and label views
 * once, and each bindData call fills them from a PayChannel. Unavailable channels are drawn at
 * half opacity, and the channel whose id is "0" has its name rendered with the current youbi
 * amount as a styled second part.
 */
package cn.m4399.operate;

import android.graphics.Color;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.support.network.NetworkImageView;

/**
 *  Pay channel item; the youbi channel's name is shown with its value.
 */
class PayChannelHolder extends ItemHolder<PayChannel> {
    NetworkImageView iconView;
    TextView nameView;
    ImageView radioView;
    FrameLayout labelContainer;
    ChannelLabel label;

    private CharSequence formatName(String name) {
        // The amount is truncated to int, so 12.9 becomes 12. A negative value skips the styled
        // format and returns the plain name, while zero or more inserts the amount.
        int youbiAmount = (int) AppManager.getInstance().getYoubiAmount();
        return youbiAmount > -1 ?
                StyledText.format(ResUtil.getStringId("m4399_ope_pay_channel_youbi_name_formatter"),
                        new Pair<>(name,
                                new CharacterStyle[]{
                                        new ForegroundColorSpan(Color.parseColor("#de000000")),
                                        new AbsoluteSizeSpan(spToPx(14))}),
                        new Pair<>(ResUtil.getFormattedString(
                                ResUtil.getStringId("m4399_ope_pay_channel_youbi_value_formatter"),
                                youbiAmount),
                                new CharacterStyle[]{
                                        new ForegroundColorSpan(Color.parseColor("#66000000")),
                                        new AbsoluteSizeSpan(spToPx(12))}))
                : name;
    }

    /**
     * Converts using the display metrics of the resources in use, then truncates: 14sp at a scaled
     * density of 2.0 gives 28 px, and at 1.5 gives 21.
     */
    private static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, ResUtil.getResources().getDisplayMetrics());
    }

    @Override
    protected void initView(View itemView) {
        iconView = itemView.findViewById(ResUtil.getViewId("m4399_ope_pay_channel_ico"));
        nameView = itemView.findViewById(
                ResUtil.getViewId("m4399_ope_pay_channel_name"));
        labelContainer = itemView.findViewById(
                ResUtil.getViewId("m4399_ope_pay_channel_label_container"));
        radioView = itemView.findViewById(
                ResUtil.getViewId("m4399_ope_pay_channel_radio"));
        label = new ChannelLabel();
    }

    @Override
    protected void bindData(int pos, PayChannel item) {
        // Alpha is set both ways on every bind because holders are reused, so a row that was
        // dimmed earlier must be restored to full opacity.
        boolean payable = item.isAvailable();
        iconView.setAlpha(payable ? 1 : 0.5F);
        nameView.setAlpha(payable ? 1 : 0.5F);
        radioView.setAlpha(payable ? 1 : 0.5F);

        iconView.setImageUrl(item.icon);
        CharSequence channelName = item.getId().equals("0") ? formatName(item.name) : item.name;
        this.nameView.setText(channelName);
        label.show(labelContainer, item);

    }
}
