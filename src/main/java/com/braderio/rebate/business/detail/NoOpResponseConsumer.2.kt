package com.braderio.rebate.business.detail

import io.reactivex.functions.Consumer
import com.braderio.base.network.Response

/**
 * Accepts every response and discards it without reading any field.
 */
object NoOpResponseConsumer : Consumer<Response<Any>> {
    override fun accept(it: Response<Any>) {

    }
}
