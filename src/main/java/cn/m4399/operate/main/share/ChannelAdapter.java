/*
 * Binds a list of share channels to a grid or list view, pairing each item with a holder class and
 * item layout through HolderAdapter.
 */
package cn.m4399.operate.main.share;

import android.widget.AbsListView;

import cn.m4399.operate.HolderAdapter;
import cn.m4399.operate.ItemHolder;

import java.util.List;

class ChannelAdapter extends HolderAdapter<ShareHelper.ShareChannel> {
    ChannelAdapter(AbsListView absListView, List<ShareHelper.ShareChannel> data, Class<? extends ItemHolder<ShareHelper.ShareChannel>> cls, int layoutId) {
        super(absListView, data, cls, layoutId);
    }
}
