/*
 * Base for vlayout sections that hold exactly one item: a subclass supplies a layout resource and
 * a LayoutHelper factory, and fills the inflated view in bind.
 */
package com.braderio.rebate.business.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper

/**
 * A section of one item, the given layout, bound by bind. The layout is the view type.
 */
abstract class OneItemAdapter(@LayoutRes private val layout: Int, private val helper: () -> LayoutHelper) :
        DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The factory runs on each call, so every request gets a new helper.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = helper()

    override fun getItemCount(): Int = 1

    /**
     * Using the layout id as view type keeps this section's holders apart from those of sections
     * with other layouts.
     */
    override fun getItemViewType(position: Int): Int = layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    /**
     * bind runs on every rebind, so a subclass must set each view state again there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView)

    abstract fun bind(item: View)
}
