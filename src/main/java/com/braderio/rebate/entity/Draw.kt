package com.braderio.rebate.entity

/**
 * One withdrawal in the history.
 */
class Draw {
    var money: String? = null
    var createTime: String? = null
    var status: String? = null
}
