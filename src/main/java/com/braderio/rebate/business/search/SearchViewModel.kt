/*
 * Holds the state behind a search screen: result goods, hot keywords, typed suggestions, a coupon
 * count and a paged hot-goods list, each filled by a SearchRepo call. Each request method creates
 * a PublishSubject, subscribes to the repo observable through subscribeObservable, updates the
 * matching list or field in the reply handler, then emits the reply or forwards the error. A
 * PublishSubject does not replay, so a caller that subscribes after a reply arrives misses it.
 * Flow records are passed straight to the repo.
 */
package com.braderio.rebate.business.search

import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.text.TextUtils
import com.braderio.base.network.Response
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.entity.Flow
import com.braderio.rebate.entity.Good
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.HotKey
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Random

class SearchViewModel : ViewModel() {


    private val repo = SearchRepo()

    val goods = arrayListOf<Good>()

    val keys = mutableListOf<HotKey>()

    /**
     * Display type copied onto every good. search reapplies it after each load so newly added
     * goods match it.
     */
    private var type = Filter.STATUS_ONE_ITEM

    fun setGoodType(type: Int) {
        this.type = type
        goods.forEach {
            it.type = type
        }
    }

    /**
     * When clear is true, the old goods are dropped before new ones are added. Otherwise a reply
     * is appended as the next page.
     */
    fun search(
        q: String,
        pageNo: Int,
        hasCoupon: Boolean?,
        sort: String?,
        clear: Boolean
    ):
        Observable<Response<List<Good>>> {
        val result = PublishSubject.create<Response<List<Good>>>()

        println("hasCoupon $hasCoupon")

        subscribeObservable(repo.search(q, pageNo, hasCoupon, sort), Consumer {
            if (it.code == 1) {
                if (clear) this.goods.clear()
                this.goods.addAll(it.data)
                setGoodType(type)
                result.onNext(it)
            }else{
                // Any other code (no result, no permission) reaches the caller, which shows its tip.
                if (clear) this.goods.clear()
                result.onNext(it)
            }
        }, Consumer<Throwable> { result.onError(it) })

        return result
    }

    /**
     * A reply whose code is not 1 changes nothing and emits nothing, so the returned subject stays
     * silent for it.
     */
    fun selectHotKeyWordList(sum: Int?): Observable<Response<List<HotKey>>> {
        val result = PublishSubject.create<Response<List<HotKey>>>()

        subscribeObservable(repo.selectHotKeyWordList(sum), Consumer {
            if (it.code == 1) {
                this.keys.clear()
                this.keys.addAll(it.data)
                result.onNext(it)
            }
        }, Consumer<Throwable> { result.onError(it) })

        return result

    }

    /**
     * The suggestion subscription still running, if any. keyWordSearch disposes it so that only
     * the latest query's reply is handled.
     */
    private var disPose: Disposable? = null

    val keyWords = mutableListOf<String>()

    fun keyWordSearch(q: String): Observable<Response<List<String>>> {
        val result = PublishSubject.create<Response<List<String>>>()
        // cancel the previous suggestion request before starting a new one
        disPose?.dispose()
        disPose = subscribeObservable(repo.keyWordSearch(q), Consumer {
            if (it.code == 1) {
                this.keyWords.clear()
                this.keyWords.addAll(it.data)
                result.onNext(it)
            }
        }, Consumer<Throwable> { result.onError(it) })

        return result
    }

    var couponCount = ""

    /**
     * couponCount is emptied before the request, so a stale count is not read while the request
     * runs. Every reply is emitted. The count is kept only when the code is 1 and the data is not
     * empty.
     */
    fun juanSum(): Observable<Response<String>> {
        couponCount = ""

        val result = PublishSubject.create<Response<String>>()

        subscribeObservable(
            repo.juanSum(), Consumer {
                if (it.code == 1 && !TextUtils.isEmpty(it.data)) {
                    couponCount = it.data
                } else {
                    couponCount = ""
                }
                result.onNext(it)
            }, Consumer<Throwable> { result.onError(it) }
        )

        return result
    }

    private val colors = listOf("#f70001", "#0098d1", "#f36700", "#2eb300")

    fun getRandomColor(): String {
        // nextInt(4) returns 0 to 3, one index for each of the four colors. A fifth color would
        // never be picked unless this bound grows.
        return colors[Random().nextInt(4)]
    }

    var hotGoods = arrayListOf<GoodEntity>()

    /**
     * Next page number for hotSearch. It starts at 1 and is reset to 1 by a clear load.
     */
    private var index = 1

    fun hotSearch(clear: Boolean): Observable<Response<List<GoodEntity>>> {
        val result = PublishSubject.create<Response<List<GoodEntity>>>()

        if (clear) index = 1
        subscribeObservable(repo.hotSearch(index), Consumer {
            if (it.code == 1) {
                index += 1

                if (clear) {
                    hotGoods.clear()
                }

                // A page shorter than 20 items resets the page number. For example, if page 3
                // returns 12 items, index goes from 4 back to 1, so the next load starts at page 1
                // again.
                if (it.data.size < 20) {
                    index = 1
                }

                hotGoods.addAll(it.data)

                result.onNext(it)
            } else {
                // A reply whose code is not 1 becomes an error with no message.
                result.onError(Throwable())
            }
        }, Consumer<Throwable> { result.onError(it) })

        return result
    }

    fun loadFlow(): LiveData<List<Flow>> = repo.loadFlow()

    fun insertFlow(flow: Flow) {
        repo.insertFlow(flow)
    }

    fun deleteAllFlow() {
        repo.deleteAllFlow()
    }

}
