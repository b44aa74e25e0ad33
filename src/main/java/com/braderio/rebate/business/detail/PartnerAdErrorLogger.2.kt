package com.braderio.rebate.business.detail

import io.reactivex.functions.Consumer

/**
 * Only prints to stdout; a throwable without a message prints "null".
 */
object PartnerAdErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        println("getPartnerAd msg ${it.message}")
    }
}
