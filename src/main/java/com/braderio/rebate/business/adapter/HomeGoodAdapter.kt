package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.GoodEntity

/**
 * Goods two a row (Filter.STATUS_TWO_ITEM).
 */
class HomeGoodAdapter(goods: List<GoodEntity>) : GoodListAdapter(goods, R.layout.item_home_good, { GridLayoutHelper(2) })
