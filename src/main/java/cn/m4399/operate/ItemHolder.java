/*
 * Base for row holders that HolderAdapter creates reflectively, so subclasses need a no-argument
 * constructor.
 */
package cn.m4399.operate;

import android.view.View;

/**
 * Binds one list row: initView finds the row's views once, bindData shows an item in them.
 */
public abstract class ItemHolder<T> {
    protected abstract void initView(View itemView);

    protected abstract void bindData(int position, T item);
}
