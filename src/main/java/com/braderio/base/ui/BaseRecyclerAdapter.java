package com.braderio.base.ui;

import android.support.v7.widget.RecyclerView;

import com.braderio.base.components.BaseAdapter;

/**
 * The same adapter as {@link BaseAdapter}, under the name some screens use; its listeners are
 * accepted by either.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends BaseAdapter<VH> {

    public interface ItemClickListener extends BaseAdapter.ItemClickListener {
    }
}
