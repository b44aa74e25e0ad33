/*
 * Lists announcements, one item_announcement row each, with title and createTime shown as they
 * come. Rows are bound through onBindHolder of BaseRecyclerAdapter rather than onBindViewHolder.
 * The adapter keeps a reference to the caller's list, so the caller's changes show once it
 * notifies.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.entity.Announcement

/**
 * Announcements: title and date.
 */
class AnnouncementAdapter(private val announces: ArrayList<Announcement>) : BaseRecyclerAdapter<AnnouncementAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_announcement, parent, false))
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = announces[position].title
        holder.tvTime.text = announces[position].createTime
    }

    override fun getItemCount(): Int = announces.size

    /**
     * Finds both text views once, when the holder is made, so binding only has to set text.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTitle: TextView = item.findViewById(R.id.tv_title_item_announcement)
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_announcement)
    }
}
