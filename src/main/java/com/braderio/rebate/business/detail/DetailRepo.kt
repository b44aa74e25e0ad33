/*
 * Every server method goes through call, so each one is a thin pass-through of its arguments to a
 * Retrofit call. The collected goods come straight from the Room dao as LiveData. insert and both
 * deletes are queued on the shared disk executor and return nothing, so a caller learns of a
 * change through those LiveData queries rather than a return value.
 */
package com.braderio.rebate.business.detail

import android.arch.lifecycle.LiveData
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.database.DbHelper
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.DetailEntity
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.SingleExecutors
import io.reactivex.Observable

/**
 * A good's detail, ads, share links and favourite records on the server, and the collected goods
 * in good_table. Room forbids the main thread, so writes run on the disk executor.
 */
class DetailRepo {
    /**
     * A getter, so the database and dao are looked up on every use rather than held by the repo.
     */
    private val dao get() = DbHelper.getInstance().appDataBase.detailDao()

    /**
     * The lambda runs inside createCall, so the Retrofit call is built only when
     * NetworkBoundResource asks for it.
     */
    private fun <T> call(call: () -> Observable<T>): Observable<T> = object : NetworkBoundResource<T>() {
        override fun createCall() = call()
    }.asObservable

    fun taoklChange(text: String?, url: String, logo: String?, dataId: String?) = call { App.accessor.retrofit.changeTaokl(text, url, logo, dataId) }

    fun goodsDetail(dataId: String, type: Int): Observable<Response<DetailEntity>> = call { App.accessor.retrofit.getGoodsDetail(dataId, type) }

    fun addRecordGoods(gid: String, did: String) = call { App.accessor.retrofit.addRecordGoods(gid, did) }

    fun deleteRecordByUid(ids: String) = call { App.accessor.retrofit.deleteRecordByUid(ids) }

    fun createShortUrl(path: String) = call { App.accessor.retrofit.createShortUrl(path) }

    fun goodsDetailDanMu(phone: String?, type: Int): Observable<Response<List<String>>> = call { App.accessor.retrofit.getGoodsDanmu(phone, type) }

    fun goodsUserTotal(type: Int) = call { App.accessor.retrofit.getGoodsUserTotal(type) }

    fun goodsDetailAd(): Observable<Response<ActiveDetail>> = call { App.accessor.retrofit.getGoodsDetailAd() }

    fun goodsDetailPartnerAd(dataId: String): Observable<Response<ActiveDetail>> = call { App.accessor.retrofit.getPartnerAd(dataId) }

    fun goodDetailImage(dataId: String): Observable<Response<Detail>> = call { App.accessor.retrofit.getGoodsDetailPics(dataId) }

    fun goodHistory(dataId: String) = call { App.accessor.retrofit.getGoodsHistory(dataId) }

    /**
     * Note the order: the service gets pageNo before sort, unlike this method's own parameters.
     */
    fun similarity(dataId: String, sort: String?, pageNo: Int): Observable<Response<List<GoodEntity>>> = call { App.accessor.retrofit.getSimilarGoods(dataId, pageNo, sort) }

    fun loadCollect(): LiveData<List<Detail>> = dao.loadCollect()

    fun loadCollect(dataId: String): LiveData<Detail> = dao.loadById(dataId)

    /**
     * Runs asynchronously, so the row may not be stored yet when this returns.
     */
    fun insert(detail: Detail) = SingleExecutors.executors().diskExecutor.execute { dao.insert(detail) }

    fun delete(detail: Detail) = SingleExecutors.executors().diskExecutor.execute { dao.delete(detail) }

    /**
     * Deletes by dataId, for callers that hold only the id.
     */
    fun delete(dataId: String) = SingleExecutors.executors().diskExecutor.execute { dao.delete(dataId) }
}
