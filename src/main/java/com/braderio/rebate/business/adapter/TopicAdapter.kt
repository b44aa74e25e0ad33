/*
 * Lists topics one row each, showing the title and the member's username.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.rebate.R
import com.braderio.rebate.entity.Topic

/**
 * The hot topics, each with its title and its author.
 */
class TopicAdapter(private val topics: ArrayList<Topic>) : RecyclerView.Adapter<TopicAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_topic, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = topics[position].title
        // A topic without a member sets null, which clears the field, so a recycled row never
        // keeps a former author.
        holder.author.text = topics[position].member?.username
    }

    override fun getItemCount() = topics.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val title: TextView = item.findViewById(R.id.tv_title_item_topic)
        val author: TextView = item.findViewById(R.id.tv_author_item_topic)
    }
}
