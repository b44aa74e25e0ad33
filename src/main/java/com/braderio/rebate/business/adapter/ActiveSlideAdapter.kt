/*
 * Puts the entries into one inner list that scrolls sideways. bind gives the inflated RecyclerView
 * a horizontal LinearLayoutManager and fills it with an ActiveEntryAdapter of tiles.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * Entries in a row that slides sideways: picture and title each.
 */
class ActiveSlideAdapter(private val list: List<ActiveDetail>) : OneItemAdapter(R.layout.item_active_slide, { SingleLayoutHelper() }) {

    override fun bind(item: View) {
        val slide = item.findViewById<RecyclerView>(R.id.rv_item_active)
        slide.layoutManager = LinearLayoutManager(item.context, LinearLayoutManager.HORIZONTAL, false)
        // A plain LinearLayoutManager lays out these tiles, so the LinearLayoutHelper is never
        // asked for. A tap on a tile still goes through SkipTool.
        slide.adapter = ActiveEntryAdapter(list, R.layout.item_active_tile, { LinearLayoutHelper() })
    }
}
