/*
 * Lists bills, one item_bill row each. title and createTime are shown as they come, and money goes
 * through the label_price format string. The adapter keeps the caller's list and reads it on each
 * bind.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.rebate.R
import com.braderio.rebate.entity.Bill

/**
 * The earnings of one source: what, when and how much.
 */
class BillAdapter(private val bills: ArrayList<Bill>) : RecyclerView.Adapter<BillAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bill, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bill = bills[position]
        holder.tvTitle.text = bill.title
        holder.tvTime.text = bill.createTime
        // The format string comes from resources and money is its only argument. For example, a
        // label of "¥%s" with money 3.5 shows "¥3.5".
        holder.tvMoney.text = String.format(holder.tvMoney.context.getString(R.string.label_price), bill.money)
    }

    override fun getItemCount(): Int = bills.size

    /**
     * Looks up the three text views once per holder, so binding only sets text.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTitle: TextView = item.findViewById(R.id.tv_title_item_bill)
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_bill)
        val tvMoney: TextView = item.findViewById(R.id.tv_money_item_bill)
    }
}
