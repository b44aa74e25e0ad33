/*
 * Exposes the personal-center network calls as RxJava observables, one method per server endpoint.
 * Each method builds a fresh anonymous NetworkBoundResource whose createCall forwards its
 * arguments to the shared App.accessor.retrofit client. It then returns that resource's
 * asObservable. MeRepo keeps no fields, so calls do not depend on each other or on call order; the
 * only shared state is the global client reached through App.accessor.
 */
package com.braderio.rebate.business.me

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.AppLog
import com.braderio.rebate.entity.Bill
import com.braderio.rebate.entity.CardList
import com.braderio.rebate.entity.CenterMoney
import com.braderio.rebate.entity.ErrorOrder
import com.braderio.rebate.entity.MyWeChat
import com.braderio.rebate.entity.Order
import com.braderio.rebate.entity.Profit
import com.braderio.rebate.entity.ReadMsg
import com.braderio.rebate.entity.ShareBgImg
import com.braderio.rebate.entity.ShareImg
import io.reactivex.Observable

class MeRepo {

    /**
     * Same parameters and result type as getFanOrder; the two differ only in which
     * endpoint they call.
     */
    fun getOrder(pageNo: Int, orderType: Int) = object : NetworkBoundResource<Response<List<Order>>>() {
        override fun createCall(): Observable<Response<List<Order>>> {
            // The client takes orderType before pageNo, which is the reverse of this method's
            // parameter order, so the two are swapped here when forwarded.
            return App.accessor.retrofit.getOrders(orderType, pageNo)
        }
    }.asObservable


    fun getFanOrder(pageNo: Int, orderType: Int) = object : NetworkBoundResource<Response<List<Order>>>() {
        override fun createCall(): Observable<Response<List<Order>>> {
            // Like getOrder, this forwards orderType first and pageNo second.
            return App.accessor.retrofit.getFansOrders(orderType, pageNo)
        }
    }.asObservable

    fun getProfit() = object : NetworkBoundResource<Response<Profit>>() {
        override fun createCall(): Observable<Response<Profit>> {
            // Takes no arguments and yields a single Profit rather than a paged list.
            return App.accessor.retrofit.getProfit()
        }
    }.asObservable


    fun getProfitList(pageNo: Int, profitSource: Int) = object : NetworkBoundResource<Response<List<Bill>>>() {
        override fun createCall(): Observable<Response<List<Bill>>> {
            // The page size is fixed at 20 and cannot be set by callers, so page 3 asks for bills
            // 41 to 60 of the given profitSource. profitSource is forwarded before pageNo.
            return App.accessor.retrofit.getProfitBills(profitSource, pageNo, 20)
        }
    }.asObservable


    fun checkUpdate() = object : NetworkBoundResource<Response<AppLog>>() {
        override fun createCall(): Observable<Response<AppLog>> {
            return App.accessor.retrofit.checkUpdate()
        }
    }.asObservable

    /**
     * type defaults to 1 when omitted. goodsId may be null and is passed through unchecked, as are
     * content and img.
     */
    fun feedback(content: String, img: String, goodsId: String?, type: Int = 1) = object : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> {
            return App.accessor.retrofit.feedback(content, img, goodsId, type)
        }
    }.asObservable


    fun getInviteCodeImg() = object : NetworkBoundResource<Response<ShareImg>>() {
        override fun createCall(): Observable<Response<ShareImg>> {
            return App.accessor.retrofit.getInviteCodeImg()
        }
    }.asObservable


    /**
     * Unlike getInviteCodeImg, which returns a ShareImg, this endpoint returns a ShareBgImg.
     */
    fun inviteWelfareImg() = object : NetworkBoundResource<Response<ShareBgImg>>() {
        override fun createCall(): Observable<Response<ShareBgImg>> {
            return App.accessor.retrofit.getInviteWelfareBgImg()
        }
    }.asObservable


    fun pickupAlimamaOrder(orderNo: String) = object : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> {
            // Claims one order by its orderNo. pickupAuto below sends no order number at all.
            return App.accessor.retrofit.pickupAlimamaOrder(orderNo)
        }
    }.asObservable


    fun pickupAuto() = object : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> {
            return App.accessor.retrofit.pickupOrderAuto()
        }
    }.asObservable


    fun whetherRead() = object : NetworkBoundResource<Response<ReadMsg>>() {
        override fun createCall(): Observable<Response<ReadMsg>> {
            return App.accessor.retrofit.getReadStatus()
        }
    }.asObservable


    /**
     * Returns one CenterMoney total, while redPacketList returns a CardList filtered by
     * detailType.
     */
    fun redPacketTotal() = object : NetworkBoundResource<Response<CenterMoney>>() {
        override fun createCall(): Observable<Response<CenterMoney>> {
            return App.accessor.retrofit.getRedPacketTotal()
        }
    }.asObservable

    fun redPacketList(detailType: Int) = object : NetworkBoundResource<Response<CardList>>() {
        override fun createCall(): Observable<Response<CardList>> {
            return App.accessor.retrofit.getRedPacketList(detailType)
        }
    }.asObservable

    /**
     * id may be null and goes to App.accessor.retrofit.deleteOrder unchanged; nothing here rejects a null or
     * empty id.
     */
    fun deleteOrder(id: String?) = object : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> {
            return App.accessor.retrofit.deleteOrder(id)
        }
    }.asObservable


    fun getErrorOrder(pageNo: Int, exceptionState: Int) = object : NetworkBoundResource<Response<ErrorOrder>>() {
        override fun createCall(): Observable<Response<ErrorOrder>> {
            // Unlike getOrders, this client method takes pageNo first, so the arguments keep this
            // method's own order.
            return App.accessor.retrofit.getErrorOrders(pageNo, exceptionState)
        }
    }.asObservable


    fun getWechatService() = object : NetworkBoundResource<Response<MyWeChat>>() {
        override fun createCall(): Observable<Response<MyWeChat>> {
            // The result is read from the getRefereesDetail endpoint and typed as MyWeChat.
            return App.accessor.retrofit.getRefereesDetail()
        }
    }.asObservable

}
