/*
 * Lists withdrawals, one item_draw row each. money goes through the label_draw_money format, while
 * createTime and status are shown as they come. The caller's list is read on every bind.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.rebate.R
import com.braderio.rebate.entity.Draw

/**
 * The withdrawal history: amount, time and status.
 */
class DrawAdapter(private val draws: ArrayList<Draw>) : RecyclerView.Adapter<DrawAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_draw, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val draw = draws[position]
        // DrawTipAdapter formats its amounts with the same string, so both lists show money alike.
        holder.tvMoney.text = String.format(holder.tvMoney.context.getString(R.string.label_draw_money), draw.money)
        holder.tvTime.text = draw.createTime
        // status is shown as text exactly as it comes, and no mapping from a code happens here.
        holder.tvStatus.text = draw.status
    }

    override fun getItemCount(): Int = draws.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvMoney: TextView = item.findViewById(R.id.tv_money_item_draw)
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_draw)
        val tvStatus: TextView = item.findViewById(R.id.tv_status_item_draw)
    }
}
