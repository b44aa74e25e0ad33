package com.braderio.rebate.business.adapter

import android.graphics.Color
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.GoodEntity

/**
 * Goods one a row as cards on a coloured ground.
 */
class GoodHorizontalBgAdapter(goods: List<GoodEntity>) : GoodListAdapter(goods, R.layout.item_horizontal_good, {
    LinearLayoutHelper(8).apply {
        bgColor = Color.parseColor("#FF4A4A")
        setPadding(16, 16, 16, 16)
    }
})
