/*
 * Wraps the search screens' Retrofit calls and the local search history. Each network method
 * builds a one-off NetworkBoundResource whose createCall supplies one Retrofit call through
 * App.accessor, and returns that resource's asObservable. History goes through the flow DAO: reads
 * come back as LiveData straight from it, and writes are posted to the shared disk executor.
 */
package com.braderio.rebate.business.search

import android.arch.lifecycle.LiveData
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.database.DbHelper
import com.braderio.rebate.entity.Flow
import com.braderio.rebate.entity.Good
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.HotKey
import com.braderio.rebate.util.SingleExecutors
import io.reactivex.Observable

/**
 * Search requests, and the search history kept in flow_table. History writes run on the disk
 * executor, since Room refuses the main thread.
 */
class SearchRepo {
    /**
     * One DAO for the repo's lifetime, taken from DbHelper.getInstance() when the repo is
     * constructed.
     */
    private val flowDao = DbHelper.getInstance().appDataBase.flowDao()

    /**
     * hasCoupon and sort are nullable and are handed to the Retrofit call as they are.
     */
    fun search(q: String, pageNo: Int, hasCoupon: Boolean?, sort: String?) = object : NetworkBoundResource<Response<List<Good>>>() {
        override fun createCall(): Observable<Response<List<Good>>> = App.accessor.retrofit.searchGoods(q, pageNo, hasCoupon, sort)
    }.asObservable

    fun selectHotKeyWordList(sum: Int?) = object : NetworkBoundResource<Response<List<HotKey>>>() {
        override fun createCall(): Observable<Response<List<HotKey>>> = App.accessor.retrofit.getHotKeywords(sum)
    }.asObservable

    fun keyWordSearch(q: String) = object : NetworkBoundResource<Response<List<String>>>() {
        override fun createCall(): Observable<Response<List<String>>> = App.accessor.retrofit.searchKeyWords(q)
    }.asObservable

    fun juanSum() = object : NetworkBoundResource<Response<String>>() {
        override fun createCall(): Observable<Response<String>> = App.accessor.retrofit.getJuanSum()
    }.asObservable

    fun hotSearch(pageIndex: Int) = object : NetworkBoundResource<Response<List<GoodEntity>>>() {
        override fun createCall(): Observable<Response<List<GoodEntity>>> = App.accessor.retrofit.getHotSearchRecommend(pageIndex)
    }.asObservable

    /**
     * Room's LiveData re-queries when flow_table changes, so inserts and deletes made through this
     * repo reach observers without a reload.
     */
    fun loadFlow(): LiveData<List<Flow>> = flowDao.loadFlow()

    /**
     * Fire-and-forget: it returns at once, so a loadFlow observer sees the new row, not the
     * caller.
     */
    fun insertFlow(flow: Flow) = SingleExecutors.executors().diskExecutor.execute { flowDao.insert(flow) }

    fun deleteAllFlow() = SingleExecutors.executors().diskExecutor.execute { flowDao.deleteAllFlow() }
}
