package com.braderio.rebate.entity

/**
 * A flash sale time slot; tqg_type 1 is a running one.
 */
class TimeLimit {
    var time: String = ""
    var tqg_type: Int = 0
    var checked: Boolean = false
}
