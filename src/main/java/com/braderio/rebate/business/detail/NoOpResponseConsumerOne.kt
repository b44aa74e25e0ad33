/*
 * Drops every response it gets, null included: accept only calls a handler whose body is empty.
 */
package com.braderio.rebate.business.detail

import com.braderio.base.network.Response
import io.reactivex.functions.Consumer

internal object NoOpResponseConsumerOne : Consumer<Response<Any?>?> {

    override fun accept(response: Response<Any?>?) = handleResponse(response)

    private fun handleResponse(response: Response<Any?>?) {}
}
