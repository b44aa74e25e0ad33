/*
 * Binds each suggestion string in keyWords as plain text in its own row, with no keyword marking;
 * the list is read at bind time, so changes show after the adapter is notified.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R

/**
 * The suggestions in a row above the search results.
 */
class SearchKeyAdapter(private val keyWords: MutableList<String>) : BaseRecyclerAdapter<SearchKeyAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        // Any change to keyWords needs a notify call to appear here.
        holder.tvName.text = keyWords[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_key, parent, false))
    }

    override fun getItemCount() = keyWords.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name_item_search_key)
    }
}
