/*
 * A one-item section whose layout holds tv_title_item_active; bind copies the stored title into
 * it, and a subclass may pass another layout with that view.
 */
package com.braderio.rebate.business.adapter

import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R

/**
 * The title line of a section.
 */
open class TitleAdapter(@LayoutRes layout: Int = R.layout.item_section_title) : OneItemAdapter(layout, { SingleLayoutHelper() }) {

    private var title: String? = null

    fun setTitle(title: String?) {
        this.title = title
        // Notifying rebinds the single item so the new title shows; a null title leaves the text
        // empty.
        notifyDataSetChanged()
    }

    override fun bind(item: View) {
        item.findViewById<TextView>(R.id.tv_title_item_active).text = title
    }
}
