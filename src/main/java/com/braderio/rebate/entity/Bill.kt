package com.braderio.rebate.entity

/**
 * One earning: what it came from, its money and when.
 */
class Bill {
    var title: String? = null
    var money: String? = null
    var createTime: String? = null
}
