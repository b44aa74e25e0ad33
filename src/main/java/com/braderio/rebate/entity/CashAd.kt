package com.braderio.rebate.entity

/**
 * The withdrawal rules shown under the withdraw button.
 */
class CashAd {
    var tips: String? = null
}
