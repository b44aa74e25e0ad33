/*
 * Shows notices as one section of a vlayout DelegateAdapter, one item_coupon_msg row each, stacked
 * one under another on a white block. Each row shows the notice's picture, title and subtitle, and
 * a tap opens its target through SkipTool.
 */
package com.braderio.rebate.business.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.util.SkipTool

/**
 * Activity notices: picture, title and subtitle; a tap opens the notice's target.
 */
class CouponMsgAdapter(private val notices: ArrayList<ActiveDetail>) : DelegateAdapter.Adapter<CouponMsgAdapter.ViewHolder>() {

    /**
     * The helper's background colour fills the section's whole block, so the rows sit on white
     * whatever lies behind the list.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        val linearLayoutHelper = LinearLayoutHelper()
        linearLayoutHelper.bgColor = Color.WHITE
        return linearLayoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_msg, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notice = notices[position]
        ImageLoader.load(holder.ivImg, notice.androidImg)
        holder.tvTitle.text = notice.title
        holder.tvSubtitle.text = notice.subtitle
        // The notice is captured on each bind, so a reused holder opens the notice most recently
        // bound to it.
        holder.itemView.setOnClickListener { SkipTool.start(it.context, notice) }
    }

    /**
     * The count is read from the caller's list, which the caller must notify about when it
     * changes.
     */
    override fun getItemCount(): Int = notices.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg: ImageView = item.findViewById(R.id.iv_img_item_coupon_msg)
        val tvTitle: TextView = item.findViewById(R.id.tv_title_item_coupon_msg)
        val tvSubtitle: TextView = item.findViewById(R.id.tv_subtitle_item_coupon_msg)
    }
}
