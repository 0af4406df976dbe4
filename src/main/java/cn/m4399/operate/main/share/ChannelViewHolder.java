/*
 * Renders one share channel in a grid cell: initView looks up the icon and label views once, and
 * bindData fills them for each channel.
 */
package cn.m4399.operate.main.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ItemHolder;
import cn.m4399.operate.ResUtil;

class ChannelViewHolder extends ItemHolder<ShareHelper.ShareChannel> {
    private ImageView icon;
    private TextView label;

    @Override
    protected void initView(View view) {
        icon = view.findViewById(ResUtil.getViewId("m4399_ope_share_item_iv"));
        label = view.findViewById(ResUtil.getViewId("m4399_ope_share_item_tv"));
    }

    @Override
    protected void bindData(int position, ShareHelper.ShareChannel item) {
        // iconRes is 0 when parseFrom met a func key it does not know.
        icon.setImageResource(item.iconRes);
        label.setText(item.label);
    }
}
