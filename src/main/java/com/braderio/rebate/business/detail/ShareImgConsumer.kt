/*
 * Copies the response message into the given detail's share image field, then prints it to
 * standard output.
 */
package com.braderio.rebate.business.detail

import io.reactivex.functions.Consumer
import com.braderio.base.network.Response
import com.braderio.rebate.entity.Detail

class ShareImgConsumer(private val detail: Detail) : Consumer<Response<Any>> {
    override fun accept(it: Response<Any>) {
        detail.shareImg = it.msg
        println("shareImg ${it.msg}")
    }
}
