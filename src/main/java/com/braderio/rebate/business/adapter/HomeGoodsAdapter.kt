package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.GoodEntity

/**
 * The goods under a special offer, three a row.
 */
class HomeGoodsAdapter(goods: List<GoodEntity>) : GoodListAdapter(goods, R.layout.item_home_good, { GridLayoutHelper(3) })
