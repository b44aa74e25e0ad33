/*
 * Lists fans in item_fan rows: a rounded head picture, the nick and createTime, and a count line.
 * The constructor flag isDirect turns that count line on for the whole list, so one adapter serves
 * both direct and indirect fans. Rows are bound through onBindHolder of BaseRecyclerAdapter.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.braderio.base.ImageLoader
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.entity.Fan

/**
 * Fans: head, nick and join time; direct fans also show how many fans they have themselves.
 */
class FanAdapter(private val fans: ArrayList<Fan>, private val isDirect: Boolean) : BaseRecyclerAdapter<FanAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fan, parent, false))
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val fan = fans[position]
        ImageLoader.loadRounded(holder.ivHead, fan.headImg, R.drawable.ic_head)
        holder.tvName.text = fan.nickName
        holder.tvTime.text = fan.createTime
        // The count text is filled even when the line is hidden, so only visibility depends on
        // isDirect.
        holder.tvCount.text = String.format(holder.tvCount.context.getString(R.string.label_fan_count), fan.directlyFans)
        // GONE rather than INVISIBLE, so the hidden line takes no space in the row.
        holder.tvCount.visibility = if (isDirect) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = fans.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivHead: ImageView = item.findViewById(R.id.iv_head_item_fan)
        val tvName: TextView = item.findViewById(R.id.tv_name_item_fan)
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_fan)
        val tvCount: TextView = item.findViewById(R.id.tv_count_item_fan)
    }
}
