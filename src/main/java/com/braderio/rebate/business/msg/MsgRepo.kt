/*
 * Each method wraps one Retrofit call in a NetworkBoundResource and returns its observable,
 * passing page numbers and types through unchanged.
 */
package com.braderio.rebate.business.msg

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Msg
import io.reactivex.Observable

/**
 * Messages from the server: the categories with their unread counts, one category's messages by
 * page, and the activity notices by page.
 */
class MsgRepo {

    /**
     * A single call with no page, for the category list with its unread counts.
     */
    fun getUserMsg(): Observable<Response<List<Msg>>> =
        object : NetworkBoundResource<Response<List<Msg>>>() {
            override fun createCall(): Observable<Response<List<Msg>>> {
                return App.accessor.retrofit.getUnreadMessages()
            }
        }.asObservable

    /**
     * Note the order: pageNo comes first, then the category type whose messages are wanted.
     */
    fun getMsgList(pageNo: Int, type: Int): Observable<Response<List<Msg>>> =
        object : NetworkBoundResource<Response<List<Msg>>>() {
            override fun createCall(): Observable<Response<List<Msg>>> {
                return App.accessor.retrofit.getMessagesByType(pageNo, type)
            }
        }.asObservable

    /**
     * Activity notices have their own call and carry ActiveDetail items rather than Msg.
     */
    fun getActiveMsg(pageNo: Int): Observable<Response<List<ActiveDetail>>> =
        object : NetworkBoundResource<Response<List<ActiveDetail>>>() {
            override fun createCall(): Observable<Response<List<ActiveDetail>>> {
                return App.accessor.retrofit.getActivityNotices(pageNo)
            }
        }.asObservable
}
