package com.braderio.rebate.business.broke

import android.arch.lifecycle.ViewModel
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.BrokeTab
import io.reactivex.Observable

class BrokeViewModel : ViewModel() {

    /** The deals tab's tabs: each a title, a web page and a background picture. */
    fun getTabs(): Observable<Response<List<BrokeTab>>> = object : NetworkBoundResource<Response<List<BrokeTab>>>() {
        override fun createCall(): Observable<Response<List<BrokeTab>>> = App.accessor.retrofit.baoliao()
    }.asObservable
}
