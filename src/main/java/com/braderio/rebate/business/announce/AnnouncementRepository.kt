/*
 * Builds the announcement page request as a NetworkBoundResource whose only override, createCall,
 * asks the app's shared retrofit accessor for one page, and returns that resource's observable.
 */
package com.braderio.rebate.business.announce

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.Announcement
import io.reactivex.Observable

class AnnouncementRepository {

    fun getAllAnnouncement(pageNo: Int): Observable<Response<List<Announcement>>> {
        return object : NetworkBoundResource<Response<List<Announcement>>>() {
            override fun createCall(): Observable<Response<List<Announcement>>> {
                // pageNo is passed through unchanged; the view model starts it at 1.
                return App.accessor.retrofit.getAnnouncements(pageNo)
            }
        }.asObservable
    }

}
