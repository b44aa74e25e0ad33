package com.braderio.rebate.business.adapter

import android.view.View
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.GoodEntity

/**
 * A plain RecyclerView list of goods, one a row; a tap goes to the listener.
 */
class GoodAdapter(goods: List<GoodEntity>) : GoodListAdapter(goods, R.layout.item_horizontal_good, { LinearLayoutHelper() }) {

    private var listen: ((View?, Int) -> Unit)? = null

    fun setListen(listen: (View?, Int) -> Unit) {
        this.listen = listen
    }

    fun setOnGoodClickListener(listen: (View?, Int) -> Unit) = setListen(listen)

    override fun onGoodClick(view: View, position: Int) {
        listen?.invoke(view, position)
    }
}
