package com.braderio.rebate.entity

/**
 * An order; state 1 paid, 2 settled, 3 invalid.
 */
class Order {
    var id: String? = null
    var orderNo: String? = null
    var title: String? = null
    var img: String? = null
    var state: Int = 0
    var profit: String? = null
    var createTime: String? = null
    var couponShareUrl: String? = null
    var tg_url: String? = null
    var realPayFee: String? = null
}
