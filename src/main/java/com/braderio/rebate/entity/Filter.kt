package com.braderio.rebate.entity

/**
 * A choice made in the sort bar: the sort key, and the list layout (one or two items a row).
 */
class Filter(val sort: String, val status: Int) {
    companion object {
        const val STATUS_ONE_ITEM = 1
        const val STATUS_TWO_ITEM = 2
    }
}
