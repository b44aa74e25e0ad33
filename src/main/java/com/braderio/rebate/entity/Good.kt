package com.braderio.rebate.entity

/**
 * A search result. type is the item layout the list shows it with.
 */
class Good {
    var type: Int = 0
}
