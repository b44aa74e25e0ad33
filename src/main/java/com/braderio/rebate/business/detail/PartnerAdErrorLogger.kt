/*
 * Error consumer that prints the throwable's message after a getPartnerAd prefix to standard
 * output, where a null message prints as null.
 */
package com.braderio.rebate.business.detail

import io.reactivex.functions.Consumer

/**
 * 合作伙伴广告错误日志消费者
 */
internal object PartnerAdErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) = logError(e)

    private fun logError(e: Throwable) {
        System.out.println("getPartnerAd msg " + e.message)
    }
}
