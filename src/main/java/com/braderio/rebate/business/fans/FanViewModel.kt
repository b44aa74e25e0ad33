/*
 * Pages fan lists from FanRepo 20 at a time and passes each result to the caller through a new
 * PublishSubject. getFans and lowerFans share one page counter and one accumulated fans list, so a
 * call to either one moves the other's paging too. fansCount only passes on the count response.
 */
package com.braderio.rebate.business.fans

import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.rebate.entity.Fan
import com.braderio.rebate.entity.FanCount
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable

class FanViewModel : ViewModel() {

    var fans: ArrayList<Fan> = arrayListOf()
    private val repo = FanRepo()

    /**
     * This is the next page to request, starting at 1. A clear call fetches page 1 and leaves this
     * at 2. A full page of 20 then moves it to 3, while a shorter page sets it back to 1.
     */
    private var index = 1

    fun getFans(type: Int, clear: Boolean): Observable<Response<List<Fan>>> {
        val mSubject = PublishSubject.create<Response<List<Fan>>>()
        // Only the counter is reset here. The list is cleared only on success, so a failed refresh
        // keeps the old items.
        if (clear) index = 1
        subscribeObservable(repo.fetchFans(type, index, 20), {
            index++
            if (clear) {
                fans.clear()
            }
            // a page shorter than 20 means the list is exhausted, so paging starts over
            if (it.data.size < 20) {
                index = 1
            }
            fans.addAll(it.data)
            mSubject.onNext(it)

        }, {
            mSubject.onError(it)
        })
        return mSubject
    }
    fun lowerFans(userId: String, clear: Boolean):Observable<Response<List<Fan>>> {
        val mSubject = PublishSubject.create<Response<List<Fan>>>()
        if (clear) index = 1
        subscribeObservable(repo.fetchFansByUserId(userId, index, 20), {
            index++
            if (clear) {
                fans.clear()
            }
            // a page shorter than 20 means the list is exhausted, so paging starts over
            if (it.data.size < 20) {
                index = 1
            }
            fans.addAll(it.data)
            mSubject.onNext(it)

        }, {
            mSubject.onError(it)
        })
        return mSubject
    }

    fun fansCount(): Observable<Response<FanCount>> {
        val mSubject = PublishSubject.create<Response<FanCount>>()
        subscribeObservable(repo.fetchFansCount(), {
            mSubject.onNext(it)
        }, {
            mSubject.onError(it)
        })
        return mSubject
    }

}
