/*
 * Consumer that accepts a possibly null response and drops it, because accept forwards to an empty
 * handler.
 */
package com.braderio.rebate.business.detail

import com.braderio.base.network.Response
import io.reactivex.functions.Consumer

internal object NoOpResponseConsumer : Consumer<Response<Any?>?> {

    override fun accept(response: Response<Any?>?) = handleResponse(response)

    private fun handleResponse(response: Response<Any?>?) {}
}
