/*
 * List adapter that marks rows activated and enabled on top of HolderAdapter's binding. The
 * activated row comes from an explicit selection when there is one, otherwise from checkedRule,
 * while enabledRule alone decides enabled. Every setter calls notifyDataSetChanged, so visible
 * rows are rebound at once.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A HolderAdapter whose rows are selected (checked) and enabled by rules; select picks one row as
 * the checked one from then on.
 */
public class SimpleListAdapter<T> extends HolderAdapter<T> {
    private ItemRule<T> checkedRule;
    private ItemRule<T> enabledRule;
    /**
     * -1 means nothing picked, so checkedRule decides; any index of 0 or more overrides the rule
     * for all rows.
     */
    private int selected = -1;

    public SimpleListAdapter(AbsListView listView, List<T> data, Class<? extends ItemHolder<T>> holderClass, int layoutId) {
        // The caller's list is copied, so append grows the adapter's own list and later changes to
        // the caller's list do not reach it.
        super(listView, new ArrayList<>(data), holderClass, layoutId);
    }

    public void setCheckedRule(ItemRule<T> rule) {
        checkedRule = rule;
        notifyDataSetChanged();
    }

    public void setEnabledRule(ItemRule<T> rule) {
        enabledRule = rule;
        notifyDataSetChanged();
    }

    public void select(int position) {
        // select(-1) hands control back to checkedRule; an index past the end activates no row.
        selected = position;
        notifyDataSetChanged();
    }

    public void append(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        T item = data.get(position);
        // Example: with selected = 2, only row 2 is activated whatever checkedRule says; with
        // selected = -1 and no rule, no row is activated.
        view.setActivated(selected >= 0 ? position == selected : checkedRule != null && checkedRule.test(item));
        // Without an enabledRule every row is enabled.
        view.setEnabled(enabledRule == null || enabledRule.test(item));
        return view;
    }
}
