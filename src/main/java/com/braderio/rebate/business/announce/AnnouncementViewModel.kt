/*
 * Holds the announcements loaded so far and a page cursor, loading the next page on demand and
 * reporting each result or error through a new PublishSubject per call.
 */
package com.braderio.rebate.business.announce

import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.rebate.entity.Announcement
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class AnnouncementViewModel : ViewModel() {
    private val repository = AnnouncementRepository()
    /**
     * Next page to request; it advances only after a successful load.
     */
    private var pageIndex = 1


    /**
     * Every page loaded since the last refresh, appended in load order.
     */
    var announces = ArrayList<Announcement>()


    /**
     * With refresh, the cursor resets to 1 and the list is replaced. For example, pages 1 and 2
     * loaded leave pageIndex at 3. A refresh then loads page 1 again and leaves it at 2.
     */
    fun getAllAnnouncement(refresh: Boolean): Observable<Response<List<Announcement>>> {
        return PublishSubject.create<Response<List<Announcement>>>().also { subject ->
            if (refresh) pageIndex = 1
            repository.getAllAnnouncement(pageIndex).subscribeObservable({
                // A failed load skips this block, so the next call requests the same page again.
                pageIndex++
                if (refresh) {
                    announces.clear()
                }
                announces.addAll(it.data)
                subject.onNext(it)
            }, {
                subject.onError(it)
            })
        }
    }
}
