package com.braderio.rebate.business.detail

import io.reactivex.functions.Consumer
import com.braderio.base.network.Response

/**
 * Accepts every response and drops it; nothing is read or stored.
 */
object NoOpResponseConsumerOne : Consumer<Response<Any>> {
    override fun accept(it: Response<Any>) {

    }
}
