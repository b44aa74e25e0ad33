/*
 * Holds the state behind a time-limited sale screen: time tabs, the selected tab index and the
 * loaded goods, all filled from LimitRepo. Each request method subscribes to the repo at once and
 * hands back a PublishSubject that the success and error callbacks feed. Events sent before a
 * caller subscribes are not replayed. getTimeTab must fill timeTabs before checkTimeTab can select
 * anything, and checkPosition publishes that selection.
 */
package com.braderio.rebate.business.limit

import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.base.show
import com.braderio.base.showResource
import com.braderio.rebate.R
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.TimeLimit
import com.braderio.rebate.util.subscribeProxy
import io.reactivex.Observable
import java.util.TreeMap

class LimitViewModel : ViewModel() {
    /**
     * Replaced whole on each successful getTimeTab call; checkTimeTab indexes into it.
     */
    val timeTabs = ArrayList<TimeLimit>()
    val times = TreeMap<Int, String>()
    /**
     * Accumulates pages from xsqgList; it is cleared only when that call passes clear = true.
     */
    var goods = ArrayList<GoodEntity>()
    private var repo = LimitRepo()

    var checkPosition = MutableLiveData<Int>()


    /**
     * A response counts as success only when its code is 1. Any other code leaves timeTabs
     * unchanged and errors with a message-less Throwable.
     */
    fun getTimeTab(type: Int): Observable<Response<List<TimeLimit>>> {
        val subject = PublishSubject.create<Response<List<TimeLimit>>>()
        repo.xsqgTimeList(type)
                .subscribeProxy(onSuccess = {
                    if (it.code == 1) {
                        timeTabs.clear()
                        timeTabs.addAll(it.data)
                        subject.onNext(it)
                    } else {
                        subject.onError(Throwable())
                    }
                }, onError = {
                    subject.onError(it)
                })
        return subject
    }

    /**
     * Clears every tab's checked flag, then marks exactly one, unless timeTabs is empty, in which
     * case nothing changes.
     */
    fun checkTimeTab(position: Int) {
        if (timeTabs.isEmpty()) return
        timeTabs.forEach { timeLimit -> timeLimit.checked = false }
        var checkPosi = position
        // -1 selects the last tab whose tqg_type is 1, or the first tab if none is
        if (checkPosi == -1) {
            // Example: tqg_type values [0, 1, 1, 2] leave checkPosi at 2. With no 1 at all it
            // stays 0.
            checkPosi = 0
            var index = 0
            timeTabs.forEach {
                if (it.tqg_type == 1)
                    checkPosi = index
                index++
            }

        } else {
            timeTabs[checkPosi].checked = true
        }
        // An out-of-range position throws IndexOutOfBoundsException here.
        timeTabs[checkPosi].checked = true
        checkPosition.setValue(checkPosi)
    }

    /**
     * With clear = true the list restarts, as for a first page. With false the new page is
     * appended after the goods already held.
     */
    fun xsqgList(time: String, type: Int, pageNo: Int, clear: Boolean): Observable<Response<List<GoodEntity>>> {
        val subject = PublishSubject.create<Response<List<GoodEntity>>>()
        repo.xsqgList(time, type, pageNo)
                .subscribeProxy(onSuccess = {
                    if (it.code == 1) {
                        if (clear) {
                            goods.clear()
                        }
                        // Each item's type is set to Filter.STATUS_ONE_ITEM before it is stored.
                        it.data.forEach {
                            it.type = Filter.STATUS_ONE_ITEM
                        }
                        goods.addAll(it.data)
                        subject.onNext(it)
                    } else {
                        showResource(R.string.net_error)
                        subject.onError(Throwable(it.msg))
                    }
                }, onError = {
                    subject.onError(it)
                })

        return subject
    }

    fun addMessagePush(data_id: String, type: Int, time: String): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        repo.addMessagePush(data_id, type, time)
                .subscribeProxy(onSuccess = {
                    if (it.code == 1) {
                        // A type of 0 shows the appoint-success message, and any other type shows
                        // the disappoint-success one.
                        if (type == 0)
                            showResource(R.string.label_appoint_success)
                        else
                            showResource(R.string.label_disappoint_success)

                        subject.onNext(it)
                    } else {
                        show(it.msg)
                        subject.onError(Throwable(it.msg))
                    }
                }, onError = {
                    subject.onError(it)
                })
        return subject
    }
}
