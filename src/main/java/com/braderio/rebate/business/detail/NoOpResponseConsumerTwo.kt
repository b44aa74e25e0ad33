/*
 * Response consumer with no effect, since accept passes each nullable response to an empty handler
 * and nothing is kept.
 */
package com.braderio.rebate.business.detail

import com.braderio.base.network.Response
import io.reactivex.functions.Consumer

/**
 * 空操作响应消费者
 */
internal object NoOpResponseConsumerTwo : Consumer<Response<Any?>?> {

    override fun accept(response: Response<Any?>?) = handleResponse(response)

    private fun handleResponse(response: Response<Any?>?) {}
}
