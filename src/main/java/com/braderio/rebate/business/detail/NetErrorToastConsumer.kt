/*
 * Rx error handler that ignores the throwable and shows the network error toast.
 */
package com.braderio.rebate.business.detail

import io.reactivex.functions.Consumer
import com.braderio.base.ToastUtils
import com.braderio.rebate.R

object NetErrorToastConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        ToastUtils.showResource(R.string.net_error)
    }
}
