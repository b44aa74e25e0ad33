/*
 * Shows each image address in the list as one full-width row, loading it through ImageLoader into
 * the inflated ImageView.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.braderio.base.ImageLoader
import com.braderio.rebate.R

/**
 * The detail images of a good, one under another at full width.
 */
class ImgAdapter(private val images: ArrayList<String>) : RecyclerView.Adapter<ImgAdapter.ViewHolder>() {

    override fun getItemCount(): Int = images.size

    /**
     * The item_img layout's root must itself be an ImageView, or this cast throws; the holder
     * keeps that view as its image.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_img, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = ImageLoader.load(holder.image, images[position])

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
