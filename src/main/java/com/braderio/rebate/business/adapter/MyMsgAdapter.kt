/*
 * A white vlayout section with one row per message category: title, content and an unread count
 * that hides at zero. A tap starts an activity chosen by the message's type and passes the title
 * as title_txt.
 */
package com.braderio.rebate.business.adapter

import android.content.Intent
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
import com.braderio.rebate.business.msg.ActiveMsgActivity
import com.braderio.rebate.business.msg.MsgDetailActivity
import com.braderio.rebate.entity.Msg

/**
 * The message centre's categories: name, newest message and an unread mark with the count. A tap
 * opens the category's messages; the activity category (type ACTIVE) opens the activity notices.
 */
class MyMsgAdapter(private val msgs: ArrayList<Msg>) : DelegateAdapter.Adapter<MyMsgAdapter.ViewHolder>() {

    companion object {
        /**
         * The type value that sends a tap to ActiveMsgActivity instead of MsgDetailActivity.
         */
        const val ACTIVE = 4
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val linearLayoutHelper = LinearLayoutHelper()
        linearLayoutHelper.bgColor = Color.WHITE
        return linearLayoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_msg, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val msg = msgs[position]
        holder.tvTitle.text = msg.title
        holder.tvContent.text = msg.content
        holder.tvCount.text = msg.count.toString()
        // A count of zero or below hides the badge; the text is still set, so a recycled row never
        // shows an older count.
        holder.tvCount.visibility = if (msg.count > 0) View.VISIBLE else View.GONE
        // The listener captures this bind's msg and each rebind replaces it, so a recycled row
        // opens the category it now shows.
        holder.itemView.setOnClickListener {
            val context = it.context
            // Only non-ACTIVE types carry msg_type: type 2 opens MsgDetailActivity with msg_type
            // 2, while type 4 opens ActiveMsgActivity without it.
            val intent = if (msg.type == ACTIVE) Intent(context, ActiveMsgActivity::class.java)
            else Intent(context, MsgDetailActivity::class.java).putExtra("msg_type", msg.type)
            context.startActivity(intent.putExtra("title_txt", msg.title))
        }
    }

    override fun getItemCount(): Int = msgs.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTitle: TextView = item.findViewById(R.id.tv_title_item_my_msg)
        val tvContent: TextView = item.findViewById(R.id.tv_content_item_my_msg)
        val tvCount: TextView = item.findViewById(R.id.tv_count_item_my_msg)
    }
}
