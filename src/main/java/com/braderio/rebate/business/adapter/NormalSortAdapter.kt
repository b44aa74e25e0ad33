package com.braderio.rebate.business.adapter

import android.view.View
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.FilterView
import com.braderio.rebate.entity.Filter

/**
 * The sort bar as a section that scrolls with the list: the order callback gets a new sort, the
 * direction callback a new layout (status).
 */
class NormalSortAdapter : OneItemAdapter(R.layout.item_sort, { SingleLayoutHelper() }) {

    private var orderCallback: ((Filter?) -> Unit)? = null
    private var dirCallback: ((Filter?) -> Unit)? = null
    private var status = Filter.STATUS_ONE_ITEM

    fun setOrderCallback(orderCallback: (Filter?) -> Unit) {
        this.orderCallback = orderCallback
    }

    fun setDirCallback(dirCallback: (Filter?) -> Unit) {
        this.dirCallback = dirCallback
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    override fun bind(item: View) {
        val sortView = item.findViewById<FilterView>(R.id.fl_item_sort)
        sortView.setOnFilterListen { orderCallback?.invoke(it) }
        sortView.setDirectionListen { dirCallback?.invoke(it) }
        sortView.defaultDir = status
    }
}
