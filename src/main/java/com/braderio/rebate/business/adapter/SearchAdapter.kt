/*
 * Shows each suggestion string with the first match of the current keyword in red. setKeyword only
 * stores the keyword, so rows already shown keep their old marking until the adapter is notified.
 */
package com.braderio.rebate.business.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R

/**
 * The suggestions under the search box, with the typed keyword marked in each.
 */
class SearchAdapter(private val keyWords: MutableList<String>) : BaseRecyclerAdapter<SearchAdapter.ViewHolder>() {

    private var keyword = ""

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val text = SpannableString(keyWords[position])
        // An empty keyword is skipped; indexOf is case-sensitive and finds the first match only,
        // so "ab" in "xabab" gives start 1.
        val start = if (keyword.isEmpty()) -1 else text.indexOf(keyword)
        if (start >= 0) {
            // With start 1 and keyword "ab" the span covers indices 1 and 2, as the end is
            // exclusive; EXCLUSIVE_EXCLUSIVE keeps the color off text inserted at either edge.
            text.setSpan(ForegroundColorSpan(Color.parseColor("#FF4A4A")), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.tvName.text = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false))
    }

    override fun getItemCount() = keyWords.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name_item_search)
    }
}
