package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.GoodEntity

/**
 * Goods one a row, the picture beside the text (Filter.STATUS_ONE_ITEM).
 */
class GoodHorizontalAdapter(goods: List<GoodEntity>) : GoodListAdapter(goods, R.layout.item_horizontal_good, { LinearLayoutHelper(1) })
