package com.braderio.rebate.business.adapter

import com.braderio.rebate.entity.GoodEntity

/**
 * Goods three a row below the top of a background picture.
 */
class TopBgAdapter(goods: List<GoodEntity>) : BgGoodAdapter(goods, 3, 240)
