package com.braderio.rebate.business.v2ex

import com.braderio.base.network.NetworkBoundResource
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.Topic
import io.reactivex.Observable

class V2exRepo {

    /**
     * A new NetworkBoundResource is built on each call, so every call issues its own getHotTopics
     * request.
     */
    fun loadTopics(): Observable<List<Topic>> = object : NetworkBoundResource<List<Topic>>() {
        override fun createCall(): Observable<List<Topic>> = App.accessor.retrofit.getHotTopics()
    }.asObservable
}
