/*
 * Builds three requests on the App accessor's shared retrofit client, each wrapped in an anonymous
 * NetworkBoundResource whose createCall supplies the Observable and whose asObservable goes to the
 * caller; the calls keep no shared state.
 */
package com.braderio.rebate.business.limit

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.TimeLimit
import io.reactivex.Observable

class LimitRepo{
    /**
     * time, type and pageNo pass straight to getFlashSaleGoods, and a new resource is built on
     * every call.
     */
    fun xsqgList(time: String, type: Int, pageNo: Int) = object : NetworkBoundResource<Response<List<GoodEntity>>>() {
        override fun createCall() = App.accessor.retrofit.getFlashSaleGoods(time,type,pageNo)
    }.asObservable
    /**
     * The return type is stated here as Observable<Response<Any>>, so callers get no typed body.
     */
    fun addMessagePush(data_id: String, type: Int, time: String): Observable<Response<Any>> = object : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> = App.accessor.retrofit.addMessagePush(data_id,type,time)
    }.asObservable

    /**
     * Needs only type and yields TimeLimit entries rather than goods.
     */
    fun xsqgTimeList(type:Int)= object : NetworkBoundResource<Response<List<TimeLimit>>>() {
        override fun createCall() = App.accessor.retrofit.getFlashSaleTimes(type)
    }.asObservable
}
