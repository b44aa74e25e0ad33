package com.braderio.rebate.entity

/**
 * A good in a list. type is the item layout the list shows it with.
 */
class GoodEntity {
    var id: Int = 0
    var dataId: String = ""
    var type: Int = 0
    var img: String = ""
    var title: String? = null
    var laiyuan: Int? = null
    var beforePrice: String? = null
    var countPrice: String? = null
    var centCommission: String? = null
    var couponAmount: Int = 0
    var tqgType: Int = 0
    var appointment: Int = 0
    var quan_surplus: Int = 0
    var quan_total: Int = 0
    var volume: Int = 0
}
