/*
 * Shows a sticky sort bar holding a FilterView, pinned by vlayout's StickyLayoutHelper on a light
 * grey background. Callers store filter and direction callbacks plus direction and hide settings.
 * Binding passes the settings to the FilterView and hooks its events to the stored callbacks.
 */
package com.braderio.rebate.business.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.widget.FilterView
import com.braderio.rebate.entity.Filter

class StickySortAdapter : DelegateAdapter.Adapter<StickySortAdapter.ViewHolder>(){

    /**
     * Set through setOnFilterListen; a null value means filter events are dropped.
     */
    private var listen:((Filter?)->Unit)? = null
    private var dirListen:((Filter?)->Unit)? = null
    private var isHideDir = false
    /**
     * 1 selects STATUS_ONE_ITEM and any other value selects STATUS_TWO_ITEM when binding.
     */
    private var dir = 1

    fun setOnFilterListen(listen:(Filter?)->Unit){
        this.listen = listen
    }

    fun setDirectionListen(dirListen:(Filter?)->Unit){
        this.dirListen = dirListen
    }

    /**
     * Read only in onBindViewHolder, so a change after binding needs a rebind to reach the
     * FilterView.
     */
    fun setDir(dir: Int){
        this.dir = dir
    }

    fun isHideDir(isHideDir: Boolean){
        this.isHideDir = isHideDir
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The wrappers read the listener fields when an event fires, so listeners set after
        // binding are still called.
        holder.sortView.setDirectionListen { filter -> dirListen?.invoke(filter)}
        holder.sortView.setOnFilterListen { filter -> listen?.invoke(filter) }
        holder.sortView.defaultDir = if (dir==1) Filter.STATUS_ONE_ITEM else Filter.STATUS_TWO_ITEM
        holder.sortView.isHideDir = isHideDir
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sort,parent,false)
        return ViewHolder(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val stickyHelper = StickyLayoutHelper()
        stickyHelper.bgColor = Color.parseColor("#f1f1f1")
        return stickyHelper
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every row of this adapter reports view type 111.
     */
    override fun getItemViewType(position: Int): Int {
        return 111
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The !! throws if item_sort has no fl_item_sort view.
         */
        val sortView: FilterView = item.findViewById<FilterView>(ViewIds.fl_item_sort)!!
    }
}
