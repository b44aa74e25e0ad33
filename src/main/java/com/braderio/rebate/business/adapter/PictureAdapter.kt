/*
 * Loads each picture address from pictures into an ImageView cell; a null list gives zero items,
 * so no cell is bound.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter
import com.braderio.rebate.R
import com.braderio.rebate.entity.Detail

/**
 * The pictures of a deal post (BrokeAdapter), one per cell; taps reach the item click listener.
 */
class PictureAdapter(private val pictures: List<String>?, @Suppress("UNUSED_PARAMETER") goodDetail: Detail?) : BaseAdapter<PictureAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picture, parent, false))

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 for a null list, so no position reaches this
        // bind.
        ImageLoader.load(holder.picture, pictures!![position])
    }

    override fun getItemCount() = pictures?.size ?: 0

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The item_picture root must be an ImageView, or this cast throws.
         */
        val picture = item as ImageView
    }
}
