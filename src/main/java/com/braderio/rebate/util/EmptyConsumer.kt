/*
 * Consumer that ignores every value; the default onSubscribe for sub.
 */
package com.braderio.rebate.util

import io.reactivex.functions.Consumer

internal class EmptyConsumer : Consumer<Any> {
    override fun accept(v: Any) {}
}
