/*
 * Loads bill pages of a given type through MeRepo and keeps every loaded bill in one growing list,
 * bills. getProfitList moves a shared page index, requests that page, appends successful results
 * to bills and relays each one through a new PublishSubject.
 */
package com.braderio.rebate.business.me

import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.rebate.entity.Bill
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class BillViewModel : ViewModel() {

    private val repo: MeRepo = MeRepo()
    var bills: ArrayList<Bill> = ArrayList()
    private var index = 1
    /**
     * The index is reset to 1 on refresh and incremented otherwise. For example, a refresh
     * requests page 1, and the next two calls request pages 2 and 3. A refresh also clears bills
     * first, so the list holds only newly loaded pages.
     */
    fun getProfitList(type: Int, isRefresh: Boolean): Observable<Response<List<Bill>>> {
        if (isRefresh) {
            bills.clear()
            index = 1
        } else {
            index++
        }
        val subject = PublishSubject.create<Response<List<Bill>>>()
        subscribeObservable(repo.getProfitList(index, type), Consumer {
            // Only code 1 appends and forwards. Any other code sends nothing to the subject.
            if (it.code == 1) {
                // a page shorter than 20 items resets the page index
                if (it.data.size < 20) index = 1
                bills.run { addAll(it.data) }
                subject.onNext(it)
            }
        }, Consumer { subject.onError(it) })
        return subject
    }
}
