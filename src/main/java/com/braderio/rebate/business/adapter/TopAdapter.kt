package com.braderio.rebate.business.adapter

import android.view.View
import com.alibaba.android.vlayout.layout.FixLayoutHelper
import com.alibaba.android.vlayout.layout.ScrollFixLayoutHelper
import com.braderio.rebate.R

/**
 * The "back to top" button, fixed at the bottom right once the list has scrolled away from its
 * start; a tap calls the listener, set under any of its names.
 */
class TopAdapter : OneItemAdapter(R.layout.item_to_top, {
    ScrollFixLayoutHelper(FixLayoutHelper.BOTTOM_RIGHT, 32, 32).apply { showType = ScrollFixLayoutHelper.SHOW_ON_LEAVE }
}) {
    private var listener: (() -> Unit)? = null

    fun setOnClickListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun setOnScrollToTop(listener: () -> Unit) = setOnClickListener(listener)

    fun setToTopListener(listener: () -> Unit) = setOnClickListener(listener)

    fun setScrollToTop(listener: () -> Unit) = setOnClickListener(listener)

    fun setCallback(listener: () -> Unit) = setOnClickListener(listener)

    override fun bind(item: View) {
        item.setOnClickListener { listener?.invoke() }
    }
}
