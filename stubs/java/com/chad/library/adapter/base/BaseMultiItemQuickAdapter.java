/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseMultiItemQuickAdapter (not served here), with
 * only the members the callers use: addItemType maps a view type to its layout, and expandAll
 * follows every header row with its content rows.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    /** Expands every header: each is marked expanded and followed by its content rows. */
    @SuppressWarnings("unchecked")
    public void expandAll() {
        final List<T> rows = new ArrayList<>();
        for (T item : mData) {
            rows.add(item);
            if (item instanceof IExpandable) {
                final IExpandable<T> header = (IExpandable<T>) item;
                header.setExpanded(true);
                rows.addAll(header.getSubItems());
            }
        }
        mData.clear();
        mData.addAll(rows);
        notifyDataSetChanged();
    }
}
