package com.braderio.rebate.business.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.util.SkipTool
import com.braderio.util.UrlUtils

/**
 * Entries of a home section, each in the item layout: its picture, title and subtitle where the
 * layout has those views, and its goods (TimeGoodAdapter of goodsType) where it has a list. A tap
 * goes where the entry points (SkipTool). The layout is the view type.
 */
open class ActiveEntryAdapter(private val list: List<ActiveDetail>, @LayoutRes private val layout: Int,
                              private val helper: () -> LayoutHelper, private val goodsType: Int = 0) :
        DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateLayoutHelper(): LayoutHelper = helper()

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int = layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val detail = list[position]
        val item = holder.itemView
        item.findViewById<ImageView>(R.id.iv_item_active)?.let { ImageLoader.load(it, UrlUtils.fixUrl(detail.androidImg)) }
        item.findViewById<TextView>(R.id.tv_title_item_active)?.text = detail.title
        item.findViewById<TextView>(R.id.tv_subtitle_item_active)?.text = detail.subtitle
        item.findViewById<RecyclerView>(R.id.rv_item_active)?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = TimeGoodAdapter(detail, goodsType)
        }
        item.setOnClickListener { SkipTool.start(it.context, detail) }
    }
}
