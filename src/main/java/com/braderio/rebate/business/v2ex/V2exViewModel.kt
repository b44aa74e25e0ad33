/*
 * Fetches topics through V2exRepo and keeps the latest result in a list that the UI reads
 * directly.
 */
package com.braderio.rebate.business.v2ex

import android.arch.lifecycle.ViewModel
import com.braderio.rebate.entity.Topic
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class V2exViewModel : ViewModel() {

    private val repo = V2exRepo()
    val topics = arrayListOf<Topic>()

    fun loadTopics(): Observable<List<Topic>> {
        val subject = PublishSubject.create<List<Topic>>()
        repo.loadTopics().subscribeObservable(Consumer {
            // The list is cleared first so a reload replaces it, and it is filled before onNext so
            // subscribers see the new contents.
            topics.clear()
            topics.addAll(it)
            subject.onNext(it)
        })
        return subject
    }
}
