/*
 * Row holder for the vip upgrade grid: initView looks up the icon and name views once, and
 * bindData fills them from each JSON item.
 */
package cn.m4399.operate;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import cn.m4399.operate.support.network.NetworkImageView;

/**
 * One benefit of the vip upgrade grid: its icon and name.
 */
class UpgradeItemHolder extends ItemHolder<JSONObject> {
    private NetworkImageView icon;
    private TextView name;

    @Override
    protected void initView(View itemView) {
        icon = itemView.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_item_icon"));
        name = itemView.findViewById(ResUtil.getViewId("m4399_ope_vip_upgrade_item_name"));
    }

    @Override
    protected void bindData(int position, JSONObject item) {
        // A null item clears the row with a null image URL and an empty name, so a reused view
        // never keeps the last item's content; missing keys give empty strings.
        icon.setImageUrl(item == null ? null : item.optString("icon"));
        name.setText(item == null ? "" : item.optString("name"));
    }
}
