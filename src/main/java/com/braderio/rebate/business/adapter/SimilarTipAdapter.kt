package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.rebate.R

/**
 * The one row above the similar goods that tells what follows.
 */
class SimilarTipAdapter : DelegateAdapter.Adapter<SimilarTipAdapter.ViewHolder>() {

    override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

    override fun getItemCount(): Int = 1

    // its own view type, apart from OneGoodAdapter's, in the DelegateAdapter that shares holders by type
    override fun getItemViewType(position: Int) = R.layout.item_similar_tip

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_similar_tip, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
