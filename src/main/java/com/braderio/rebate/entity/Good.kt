package com.braderio.rebate.entity

/**
 * A search result. type is the item layout the list shows it with.
 */
class Good {
    var type: Int = 0
    var dataId: String = ""
    var img: String? = null
    var title: String? = null
    var laiyuanType: Int? = null
    var beforePrice: String? = null
    var countPrice: String? = null
    var couponAmount: Int = 0
    var volume: Int = 0
    var centCommission: String? = null
}
