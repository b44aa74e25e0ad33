/*
 * Loads paged message and activity lists from MsgRepo and keeps the accumulated results in public
 * lists that views bind to. Each loader returns a new PublishSubject that forwards the successful
 * response or the error. getMsgList and getActiveMsg share one page index, so calling one also
 * moves the other's paging.
 */
package com.braderio.rebate.business.msg

import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Msg
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class MsgViewModel : ViewModel() {
    /**
     * MsgDetailActivity's adapter holds this instance, so it is filled in place and never
     * reassigned.
     */
    var msgs=ArrayList<Msg>()
    var activeMsg=ArrayList<ActiveDetail>()
    private var index=1
    private val repo=MsgRepo()
    fun getUserMsg():Observable<Response<List<Msg>>>{
        val subject=PublishSubject.create<Response<List<Msg>>>()
        repo.getUserMsg().subscribeObservable(Consumer<Response<List<Msg>>> {
            // Only responses with code 1 update the list and emit, and others are dropped with
            // nothing emitted.
            if(it.code==1){
               msgs.clear()
                msgs.addAll(it.data)
                subject.onNext(it)
            }
        },Consumer<Throwable> {
            subject.onError(it)
        })
        return subject
    }
    fun getMsgList(type:Int,isClear:Boolean):Observable<Response<List<Msg>>>{
        val subject=PublishSubject.create<Response<List<Msg>>>()
        // A refresh restarts at page 1 before the request is made.
        if(isClear) index=1
        repo.getMsgList(index,type).subscribeObservable(Consumer<Response<List<Msg>>> {
            if(it.code==1){
                // The index advances only after a successful response, so full pages at index 1
                // and then 2 leave it at 3.
                index++
                if(isClear){
                    msgs.clear()
                }
                // a page shorter than 20 items is the last one, so paging starts over
                if(it.data.size<20){
                    index=1
                }
                msgs.addAll(it.data)
                subject.onNext(it)
            }
        },Consumer<Throwable> {
            subject.onError(it)

        })
        return subject
    }
    /**
     * Pages the same way as getMsgList, but fills activeMsg and uses the shared index.
     */
    fun getActiveMsg(isClear:Boolean):Observable<Response<List<ActiveDetail>>>{
        val subject=PublishSubject.create<Response<List<ActiveDetail>>>()
        if(isClear) index=1
        repo.getActiveMsg(index)
                .subscribeObservable(Consumer<Response<List<ActiveDetail>>> {
                    if(it.code==1){
                        index++
                        if(isClear){
                            activeMsg.clear()
                        }
                        if(it.data.size<20){
                            index=1
                        }
                        activeMsg.addAll(it.data)
                        subject.onNext(it)
                    }
                },Consumer<Throwable> {
                    subject.onError(it)

                })
        return subject
    }
}
