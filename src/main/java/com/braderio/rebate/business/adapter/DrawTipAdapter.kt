/*
 * Shows the withdraw amounts as one text per row. Each row's enabled and selected states come from
 * its CenterMoney, so the layout's state drawables decide how the row looks. isCheck is never
 * changed here; whoever picks an amount updates the cards and notifies.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.entity.CenterMoney

/**
 * The amounts of the withdraw dialog: picked, free, or beyond the balance (not enabled).
 */
class DrawTipAdapter(private val cards: ArrayList<CenterMoney>) : BaseRecyclerAdapter<DrawTipAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_draw_tip, parent, false))
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val card = cards[position]
        holder.tvMoney.text = String.format(holder.tvMoney.context.getString(R.string.label_draw_money), card.money)
        // Both states are set on every bind because holders are reused. An amount that was enabled
        // before must lose that state once its card says otherwise.
        holder.tvMoney.isEnabled = card.enable
        holder.tvMoney.isSelected = card.isCheck
    }

    override fun getItemCount(): Int = cards.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvMoney: TextView = item.findViewById(R.id.tv_money_item_draw_tip)
    }
}
