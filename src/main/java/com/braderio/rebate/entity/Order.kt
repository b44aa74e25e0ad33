package com.braderio.rebate.entity

class Order {
    var couponShareUrl: String? = null
    var tg_url: String? = null
    var realPayFee: String? = null
}
