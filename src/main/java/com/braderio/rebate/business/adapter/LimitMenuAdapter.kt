/*
 * Renders one row per TimeLimit in tabs: the part of the time after its first space, a state label
 * chosen from tqg_type and, for the checked slot only, a red background.
 */
package com.braderio.rebate.business.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.entity.TimeLimit

/**
 * The flash sale's time slots: the hour and whether the slot has ended, runs or is coming; the
 * checked slot stands out.
 */
class LimitMenuAdapter(private val tabs: List<TimeLimit>, @Suppress("UNUSED_PARAMETER") type: Int) : BaseRecyclerAdapter<LimitMenuAdapter.ViewHolder>() {

    override fun getItemCount(): Int = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_limit_menu, parent, false))

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val tab = tabs[position]
        // substringAfter keeps what follows the first space, so a time of "day 10:00" shows
        // "10:00"; a time with no space is shown whole.
        holder.tvTime.text = tab.time.substringAfter(' ')
        // tqg_type 1 maps to running and 2 to coming; every other value, unexpected ones included,
        // shows ended.
        holder.tvState.setText(when (tab.tqg_type) {
            1 -> R.string.limit_state_running
            2 -> R.string.limit_state_coming
            else -> R.string.limit_state_ended
        })
        // Both branches set a color on every bind, so a recycled row never keeps the red of a slot
        // that was checked before.
        holder.itemView.setBackgroundColor(if (tab.checked) Color.parseColor("#c62828") else Color.TRANSPARENT)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_limit_menu)
        val tvState: TextView = item.findViewById(R.id.tv_state_item_limit_menu)
    }
}
