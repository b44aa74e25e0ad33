/*
 * Each method builds a NetworkBoundResource whose createCall makes one Retrofit call, and returns
 * its observable. The arguments go to the service unchanged, so paging is left to the caller,
 * which passes the page number and size.
 */
package com.braderio.rebate.business.fans

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.Fan
import com.braderio.rebate.entity.FanCount
import io.reactivex.Observable

/**
 * The user's fans from the server: by type (1 direct, 2 indirect), the fans of one user, and the
 * counts.
 */
class FanRepo {

    fun fetchFans(type: Int, pageNo: Int, pageSize: Int): Observable<Response<List<Fan>>> =
        object : NetworkBoundResource<Response<List<Fan>>>() {
            override fun createCall(): Observable<Response<List<Fan>>> {
                return App.accessor.retrofit.getFans(type, pageNo, pageSize)
            }
        }.asObservable

    /**
     * userId picks whose fans are listed, rather than the signed-in user's fans by type.
     */
    fun fetchFansByUserId(userId: String, pageNo: Int, pageSize: Int): Observable<Response<List<Fan>>> =
        object : NetworkBoundResource<Response<List<Fan>>>() {
            override fun createCall(): Observable<Response<List<Fan>>> {
                return App.accessor.retrofit.getLowerFans(userId, pageNo, pageSize)
            }
        }.asObservable

    /**
     * Takes no arguments; the counts belong to the signed-in user, whose token App adds to the
     * request.
     */
    fun fetchFansCount(): Observable<Response<FanCount>> =
        object : NetworkBoundResource<Response<FanCount>>() {
            override fun createCall(): Observable<Response<FanCount>> {
                return App.accessor.retrofit.getFansCount()
            }
        }.asObservable
}
