package com.braderio.rebate.entity

/**
 * Red packets: how many, and their money; as a card in the withdraw dialog, whether it can be
 * picked and is picked.
 */
class CenterMoney {
    var amount: String? = null
    var money: String? = null
    var enable: Boolean = false
    var isCheck: Boolean = false
}
