package com.braderio.rebate.entity

/**
 * An entry of the Me tab's menus: icon and name resources, and the screen type CenterIntent opens.
 */
class CenterEntity(val icon: Int, val type: Int, val name: Int) {
    var count: String? = null
    var money: String? = null

    companion object {
        const val PROFIT = 1
        const val ORDER = 2
        const val FAN = 3
        const val RED_CARD = 4
        const val COLLECT = 5
        const val CHECK_ORDER = 6
        const val ASK = 7
        const val SERVICE = 8
        const val ANNOUNCEMENT = 9
        const val FEEDBACK = 10
        const val ABOUT = 11
        const val INVITE = 12
    }
}
