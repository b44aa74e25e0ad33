/*
 * Writes each response's msg into the shareImg field of the Detail it was built with, changing
 * that object in place, and also prints the value to standard output.
 */
package com.braderio.rebate.business.detail

import com.braderio.base.network.Response
import com.braderio.rebate.entity.Detail
import io.reactivex.functions.Consumer

internal class ShareImageConsumer(private val detail: Detail) : Consumer<Response<Any>> {

    override fun accept(response: Response<Any>) = handleResponse(response)

    private fun handleResponse(response: Response<Any>) {
        detail.shareImg = response.msg
        System.out.println("shareImg " + response.msg)
    }
}
