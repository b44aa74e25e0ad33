/*
 * Backs a collected-goods screen. loadCollect copies the stored Detail records into goods, and the
 * check methods mark entries and publish how many are checked through checkCount. delete drops
 * checked entries locally, then sends their ids for remote removal. similarity pages through
 * similar goods, gathering them in similarGoods and passing successful responses to a subject the
 * caller subscribes to.
 */
package com.braderio.rebate.business.collect

import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.rebate.business.detail.DetailRepo
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class CollectViewModel : ViewModel() {

    var goods: MutableList<Detail> = ArrayList()
    private val repo = DetailRepo()

    val checkCount: MutableLiveData<Int> = MutableLiveData()

    var similarGoods = ArrayList<GoodEntity>()

    private var pageIndex = 1

    /**
     * Applies the type to every entry, and type 0 also unchecks each one, but checkCount is not
     * refreshed here.
     */
    fun setGoodType(type: Int) {
        goods.forEach {
            it.type = type
            if (type == 0) {
                it.isChecked = false
            }
        }
    }

    // Loads the next page of similar goods; the page index starts over on a refresh or a failed response.
    fun similarity(dataId: String, sort: String?, clear: Boolean): Observable<Response<List<GoodEntity>>> {
        // A PublishSubject does not replay, so only subscribers present when the response arrives
        // see it, and failed responses or errors emit nothing.
        val subject = PublishSubject.create<Response<List<GoodEntity>>>()
        if (clear) pageIndex = 1
        repo.similarity(dataId, sort, pageIndex)
            .subscribeObservable(Consumer<Response<List<GoodEntity>>> { resp ->
                pageIndex++
                if (resp.code == 1) {
                    if (clear) {
                        similarGoods.clear()
                    }
                    similarGoods.addAll(resp.data)
                    subject.onNext(resp)
                } else {
                    // The increment above has already run, so a failed page makes the next request
                    // start from page 1 again.
                    pageIndex = 1
                }
            }, Consumer<Throwable> {
                println("similarity error${it.message}")
            })
        return subject
    }

    fun checkAll(isAll: Boolean) {
        goods.forEach {
            it.isChecked = isAll
        }
        updateCheckCount()
    }

    fun updateCheckCount() {
        var count = 0
        goods.forEach {
            if (it.isChecked) count++
        }
        // LiveData setValue must run on the main thread, so callers must invoke this there.
        checkCount.value = count
    }

    fun delete() {
        val sb = StringBuilder()
        val iterator = goods.iterator()
        while (iterator.hasNext()) {
            val good = iterator.next()
            if (good.isChecked) {
                delete(good)
                // Ids are joined with a trailing comma, for example ids 3 and 7 give "3,7,".
                sb.append("${good.id},")
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping over goods.
                iterator.remove()
            }
        }
        updateCheckCount()
        repo.deleteRecordByUid(sb.toString()).subscribeObservable(Consumer<Response<Any>> {
        })
    }

    fun loadCollect(): LiveData<List<Detail>> {
        val liveData = MediatorLiveData<List<Detail>>()
        liveData.addSource(repo.loadCollect(), Observer {
            goods.clear()
            it?.forEach {
                goods.add(it)
            }
            // A null emission leaves goods empty and is forwarded as null.
            liveData.value = it
        })
        return liveData
    }

    fun loadCollect(data_id: String): LiveData<Detail> {
        return repo.loadCollect(data_id)
    }

    fun insert(detail: Detail) {
        repo.insert(detail)
    }

    fun delete(detail: Detail) {
        repo.delete(detail)
    }

    fun delete(data_id: String) {
        repo.delete(data_id)
    }
}
