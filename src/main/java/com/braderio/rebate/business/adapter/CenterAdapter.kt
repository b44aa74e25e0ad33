/*
 * Shows the menu entries in item_center rows. Icon and name come from resource ids held in each
 * CenterEntity, and a count line appears only when count has text. Taps go to the callback set
 * with setOnItemClick, and until one is set they do nothing.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.braderio.rebate.R
import com.braderio.rebate.entity.CenterEntity

/**
 * A menu grid of the Me tab: icon and name per entry, and the count and money (red packets) once they are known.
 */
class CenterAdapter(private val menus: ArrayList<CenterEntity>) : RecyclerView.Adapter<CenterAdapter.ViewHolder>() {

    private var onItemClick: ((CenterEntity) -> Unit)? = null

    fun setOnItemClick(onItemClick: (CenterEntity) -> Unit) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_center, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = menus[position]
        holder.ivIcon.setImageResource(menu.icon)
        holder.tvName.setText(menu.name)
        // Null and empty both hide the line. GONE frees its space, and the else branch makes the
        // line visible again because holders are reused.
        if (menu.count.isNullOrEmpty()) {
            holder.tvCount.visibility = View.GONE
        } else {
            // label_count receives count and then money, so money only shows together with a
            // count. An entry whose count is empty shows no money either.
            holder.tvCount.text = String.format(holder.tvCount.context.getString(R.string.label_count), menu.count, menu.money)
            holder.tvCount.visibility = View.VISIBLE
        }
        // The callback field is read at tap time, so a callback set after binding still applies.
        holder.itemView.setOnClickListener { onItemClick?.invoke(menu) }
    }

    override fun getItemCount(): Int = menus.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivIcon: ImageView = item.findViewById(R.id.iv_icon_item_center)
        val tvName: TextView = item.findViewById(R.id.tv_name_item_center)
        val tvCount: TextView = item.findViewById(R.id.tv_count_item_center)
    }
}
