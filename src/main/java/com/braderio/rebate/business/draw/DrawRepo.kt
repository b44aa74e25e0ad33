/*
 * Wraps five withdrawal-related server calls in anonymous NetworkBoundResource subclasses and
 * returns each resource's asObservable. Those calls are the withdraw page, submitting a
 * withdrawal, the paged withdrawal list, Alipay binding and a cash ad. Each subclass only
 * overrides createCall to return the matching request from App.accessor.retrofit. The class holds
 * no state, so its methods are independent of each other.
 */
package com.braderio.rebate.business.draw

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.CashAd
import com.braderio.rebate.entity.Draw
import com.braderio.rebate.entity.DrawDetail
import io.reactivex.Observable

class DrawRepo {

    fun toWithdrawPage(): Observable<Response<DrawDetail>> =
        object : NetworkBoundResource<Response<DrawDetail>>() {
            // createCall is the only hook overridden here; when it runs is decided by
            // NetworkBoundResource.
            override fun createCall(): Observable<Response<DrawDetail>> {
                return App.accessor.retrofit.getWithdrawPage()
            }
        }.asObservable

    /**
     * All four arguments go to submitWithdraw unchanged and in the same order, so any conversion
     * of money must happen before this call.
     */
    fun draw(verification: String, money: Int, drawType: Int, redPacketId: String): Observable<Response<Any>> =
        object : NetworkBoundResource<Response<Any>>() {
            override fun createCall(): Observable<Response<Any>> {
                return App.accessor.retrofit.submitWithdraw(verification, money, drawType, redPacketId)
            }
        }.asObservable

    fun drawList(pageNo: Int): Observable<Response<List<Draw>>> =
        object : NetworkBoundResource<Response<List<Draw>>>() {
            override fun createCall(): Observable<Response<List<Draw>>> {
                // pageNo is forwarded as-is, so callers choose the page numbering.
                return App.accessor.retrofit.getWithdrawList(pageNo)
            }
        }.asObservable

    fun updateAlipayBinDing(code: String, userName: String, alipay: String, phone: String): Observable<Response<Any>> =
        object : NetworkBoundResource<Response<Any>>() {
            override fun createCall(): Observable<Response<Any>> {
                // code, userName, alipay and phone are forwarded unchanged in this order.
                return App.accessor.retrofit.updateAlipayBinding(code, userName, alipay, phone)
            }
        }.asObservable

    fun cashAd(): Observable<Response<CashAd>> =
        object : NetworkBoundResource<Response<CashAd>>() {
            override fun createCall(): Observable<Response<CashAd>> {
                return App.accessor.retrofit.getCashAd()
            }
        }.asObservable
}
