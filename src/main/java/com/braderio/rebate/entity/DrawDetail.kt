package com.braderio.rebate.entity

/**
 * The withdraw page: the balance, the Alipay account and the amounts that can be drawn.
 */
class DrawDetail {
    var userAmount: String = "0"
    var alipay: String? = null
    var cards: ArrayList<CenterMoney> = ArrayList()
}
