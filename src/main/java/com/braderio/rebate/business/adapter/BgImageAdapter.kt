package com.braderio.rebate.business.adapter

import com.braderio.rebate.entity.GoodEntity

/**
 * Goods two a row on a background picture.
 */
class BgImageAdapter(goods: List<GoodEntity>) : BgGoodAdapter(goods, 2, 16)
