/*
 * Gathers the home screen's server requests in one place, each returning an Observable of a typed
 * Response. Every method wraps one call on App.accessor.retrofit in a new anonymous
 * NetworkBoundResource, whose createCall override supplies that call, and hands back the
 * resource's asObservable. HomeRepo keeps no fields, so methods can be called in any order and
 * each call builds its own resource.
 */
package com.braderio.rebate.business.home

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Bullet
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.HomeTab
import com.braderio.rebate.entity.ReadMsg
import com.braderio.rebate.entity.TabMenu
import io.reactivex.Observable

class HomeRepo {
    /**
     * Every method below repeats this shape, changing only the response type and the Retrofit
     * method that createCall returns.
     */
    fun deviceInformation() = object : NetworkBoundResource<Response<String>>() {
        override fun createCall(): Observable<Response<String>> {
            return App.accessor.retrofit.getDeviceInformation()
        }
    }.asObservable

    /**
     * c_id goes to getActiveDetail unchanged, and the response is a list of TabMenu.
     */
    fun activeDetail(c_id: String) = object :
        NetworkBoundResource<Response<List<TabMenu>>>() {
        override fun createCall(): Observable<Response<List<TabMenu>>> {
            return App.accessor.retrofit.getActiveDetail(c_id)
        }
    }.asObservable

    /**
     * pageNo, typeId and id go through unchecked, and sort, aid, min and max may be null; all are
     * passed to getSortedGoods as given.
     */
    fun sortApi(
        id: String,
        pageNo: Int,
        sort: String?,
        typeId: String,
        aid: String?,
        min: Float?,
        max: Float?
    ) = object : NetworkBoundResource<Response<List<GoodEntity>>>() {
        override fun createCall(): Observable<Response<List<GoodEntity>>> {
            // The arguments must stay in this order: id and typeId are both String, and min and
            // max are both Float, so swapping either pair still compiles.
            return App.accessor.retrofit.getSortedGoods(
                id,
                pageNo,
                sort,
                typeId,
                aid,
                min,
                max
            )
        }
    }.asObservable

    fun whetherRead() = object : NetworkBoundResource<Response<ReadMsg>>() {
        override fun createCall(): Observable<Response<ReadMsg>> {
            return App.accessor.retrofit.getReadStatus()
        }
    }.asObservable

    /**
     * type is passed straight to getBulletScreens; no values are checked here.
     */
    fun bulletScreenList(type: Int) = object :
        NetworkBoundResource<Response<List<Bullet>>>() {
        override fun createCall(): Observable<Response<List<Bullet>>> {
            return App.accessor.retrofit.getBulletScreens(type)
        }
    }.asObservable

    fun topAds(type: Int) = object :
        NetworkBoundResource<Response<ActiveDetail>>() {
        override fun createCall(): Observable<Response<ActiveDetail>> {
            return App.accessor.retrofit.getTopAds(type)
        }
    }.asObservable

    /**
     * activeTopDraw returns the same ActiveDetail response type as topAds but takes no argument.
     */
    fun activeTopDraw() = object :
        NetworkBoundResource<Response<ActiveDetail>>() {
        override fun createCall(): Observable<Response<ActiveDetail>> {
            return App.accessor.retrofit.getActiveTopDraw()
        }
    }.asObservable

    /**
     * This method declares ArrayList rather than List, so callers get a mutable list type.
     */
    fun xiaomiRegulation() = object :
        NetworkBoundResource<Response<ArrayList<HomeTab>>>() {
        override fun createCall(): Observable<Response<ArrayList<HomeTab>>> {
            return App.accessor.retrofit.getXiaomiRegulation()
        }
    }.asObservable

    fun firstLoginAd() = object :
        NetworkBoundResource<Response<FirstLogin>>() {
        override fun createCall(): Observable<Response<FirstLogin>> {
            return App.accessor.retrofit.getFirstLoginAd()
        }
    }.asObservable

    fun needInviteLogin() = object :
        NetworkBoundResource<Response<Boolean>>() {
        override fun createCall(): Observable<Response<Boolean>> {
            return App.accessor.retrofit.needInviteLogin()
        }
    }.asObservable

}
