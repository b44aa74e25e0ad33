/*
 * Shows the images picked for a feedback from their paths, with an empty string marking the add
 * tile. Removing is left to the caller: the remove button only reports a position to the listener,
 * which must change images and notify.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.braderio.base.ImageLoader
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R

/**
 * The images picked for a feedback, by path; an empty path is the "add image" tile, which has no
 * remove button.
 */
class FeedbackAdapter(private val images: ArrayList<String>) : BaseRecyclerAdapter<FeedbackAdapter.ViewHolder>() {

    private var removeListener: ((Int) -> Unit)? = null

    fun setRemoveListener(removeListener: (Int) -> Unit) {
        this.removeListener = removeListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feedback, parent, false))
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val path = images[position]
        // Visibility is set in both branches because holders are reused. A holder that showed an
        // image before must hide its button when it becomes the add tile.
        if (path.isEmpty()) {
            holder.ivImage.setImageResource(R.drawable.ic_add_image)
            holder.ivRemove.visibility = View.GONE
        } else {
            ImageLoader.load(holder.ivImage, path)
            holder.ivRemove.visibility = View.VISIBLE
        }
        // adapterPosition is read at tap time, so it stays right after rows above have been
        // removed. While the holder is being removed it is -1 (NO_POSITION), and that value
        // reaches the listener unchanged.
        holder.ivRemove.setOnClickListener { removeListener?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = images.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImage: ImageView = item.findViewById(R.id.iv_image_item_feedback)
        val ivRemove: ImageView = item.findViewById(R.id.iv_remove_item_feedback)
    }
}
