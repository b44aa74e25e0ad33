/*
 * A vlayout section that lists messages in one white linear block, one row each with the title,
 * content and creation time read from msgs at bind time.
 */
package com.braderio.rebate.business.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.Msg

/**
 * The messages of one category: title, text and time.
 */
class MsgAdapter(private val msgs: ArrayList<Msg>) : DelegateAdapter.Adapter<MsgAdapter.ViewHolder>() {

    /**
     * DelegateAdapter asks for this helper to place the section; the white background is set on
     * the whole block rather than on each row.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        val linearLayoutHelper = LinearLayoutHelper()
        linearLayoutHelper.bgColor = Color.WHITE
        return linearLayoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_msg, parent, false))
    }

    /**
     * The list is read at the position on each bind, so changes to msgs show only after the
     * adapter is notified.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = msgs[position].title
        holder.tvContent.text = msgs[position].content
        holder.tvTime.text = msgs[position].createTime
    }

    override fun getItemCount(): Int = msgs.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTitle: TextView = item.findViewById(R.id.tv_title_item_msg)
        val tvContent: TextView = item.findViewById(R.id.tv_content_item_msg)
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_msg)
    }
}
