/*
 * Adapts a List to an AbsListView using the view-holder pattern. Each new row view is inflated
 * once and paired with a holder made by reflection, which is kept in the view's tag. Recycled rows
 * reuse that holder and are only rebound. The adapter keeps the caller's list itself, so changes
 * to it show after notifyDataSetChanged.
 */
package cn.m4399.operate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that inflates layoutId for each row and binds it through a holder of holderClass.
 */
public class HolderAdapter<T> extends BaseAdapter {
    protected final AbsListView listView;
    protected final List<T> data;
    private final Class<? extends ItemHolder<T>> holderClass;
    private final int layoutId;

    public HolderAdapter(AbsListView listView, List<T> data, Class<? extends ItemHolder<T>> holderClass, int layoutId) {
        this.listView = listView;
        this.data = data;
        this.holderClass = holderClass;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // holderClass needs a no-argument constructor, since Instantiator creates the holder
        // through it.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            ItemHolder<T> holder = Instantiator.newInstance(holderClass);
            holder.initView(view);
            view.setTag(holder);
        }
        ((ItemHolder<T>) view.getTag()).bindData(position, data.get(position));
        return view;
    }
}
