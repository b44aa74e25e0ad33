/*
 * Bridges the detail screens to DetailRepo: each network method creates a PublishSubject, hands
 * the repo's stream to subscribeProxy with a result consumer and an error consumer, and returns
 * the subject for the caller to observe. The nested handlers decide what reaches that subject.
 * Some forward every response, some forward only code 1 and drop the rest, and some turn failures
 * into onError. The loggers only print, so their subject never signals the failure. No handler
 * calls onComplete. Collection queries and writes go straight to the repo and return LiveData or
 * nothing.
 */
package com.braderio.rebate.business.detail

import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.DetailEntity
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.subscribeProxy
import com.braderio.util.DateUtil
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.TreeMap

class DetailViewModel : ViewModel() {
    /**
     * Single repository instance; every network and local collection method delegates to it.
     */
    private val repo = DetailRepo()
    /**
     * Recommended goods from the last successful goodsDetail call, replaced as a whole each time
     * rather than appended to.
     */
    var goods: ArrayList<GoodEntity> = arrayListOf<GoodEntity>()
    val times = TreeMap<Int, String>()

    // Formatted countdown, only within the last three minutes before limitTime
    fun getTimeDisStr(limitTime: String): String {
        // Minute-precision parse, so seconds are always zero. Example: limit "… 10:00" and now
        // 09:58:30 gives 90000 ms, which lies within the 180000 ms window and is formatted. At
        // 09:50 the 600000 ms gap is too large, and after 10:00 the value is negative; both return
        // the empty string. Both bounds are inclusive.
        val now = System.currentTimeMillis()
        val time = DateUtil.parseMillis(limitTime, "yyyy-MM-dd HH:mm")
        val timeDis = time - now
        var timeStr = ""
        if (timeDis <= 1000 * 60 * 3 && timeDis >= 0) {
            timeStr = DateUtil.formatTime(timeDis)
        }
        return timeStr
    }

    /**
     * Same parse as getTimeDisStr, but returns the raw difference, so it is negative once the
     * limit has passed and is never clamped.
     */
    fun getTimeDis(limitTime: String): Long {
        val now = System.currentTimeMillis()
        val time = DateUtil.parseMillis(limitTime, "yyyy-MM-dd HH:mm")
        return time - now
    }

    /**
     * Emits only the returned text string. A non-1 code or a missing payload becomes onError
     * carrying the server message.
     */
    fun taoklChange(text: String?, url: String, logo: String?, dataId: String?): Observable<String> {
        // PublishSubject does not replay, so a value pushed before the caller subscribes is not
        // seen by that caller.
        val subject = PublishSubject.create<String>()
        subscribeProxy(
                repo.taoklChange(text, url, logo, dataId),
                TaoklChangeResultHandler(subject),
                TaoklChangeErrorHandler(subject))
        return subject
    }

    /**
     * Emits the unwrapped DetailEntity rather than the Response, and refreshes goods as a side
     * effect.
     */
    fun goodsDetail(dataId: String, type: Int): Observable<DetailEntity> {
        val subject = PublishSubject.create<DetailEntity>()
        subscribeProxy(repo.goodsDetail(dataId, type),
                       object : Consumer<Response<DetailEntity>> {
                           override fun accept(it: Response<DetailEntity>) {
                               when {
                                   // A non-1 code or null data is treated as failure, with the
                                   // server msg used as the Throwable message.
                                   it.code != 1 || it.data == null -> subject.onError(Throwable(it.msg))
                                   else -> {
                                       // Clearing first keeps goods to this response only. Setting
                                       // type 1 after addAll covers the new items. Both happen
                                       // before onNext, so subscribers already see the updated
                                       // list.
                                       goods.clear()
                                       goods.addAll(it.data.cnxh)
                                       setGoodType(1)
                                       subject.onNext(it.data)
                                   }
                               }
                           }
                       }, GoodsDetailErrorHandler(subject))
        return subject
    }

    /**
     * A non-1 response is silently dropped and a transport error is only printed. The caller then
     * gets no emission at all.
     */
    fun addRecordGoods(gid: String, did: String): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeProxy(repo.addRecordGoods(gid, did),
                       AddRecordResultHandler(subject),
                       AddRecordErrorLogger)
        return subject
    }

    fun deleteRecordByUid(ids: String): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeProxy(repo.deleteRecordByUid(ids),
                       DeleteRecordResultHandler(subject),
                       DeleteRecordErrorLogger)
        return subject
    }

    /**
     * Unlike the other code-filtered calls, a transport error here does reach the subscriber, but
     * only as a generic error.
     */
    fun createShortUrl(path: String): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeProxy(repo.createShortUrl(path),
                       CreateShortUrlResultHandler(subject),
                       CreateShortUrlErrorHandler(subject))
        return subject
    }

    /**
     * Same filtering as addRecordGoods: only code 1 is emitted, and errors are printed and never
     * delivered.
     */
    fun goodsDetailDanMu(phone: String?, type: Int): Observable<Response<List<String>>> {
        val subject = PublishSubject.create<Response<List<String>>>()
        subscribeProxy(repo.goodsDetailDanMu(phone, type),
                       DanMuResultHandler(subject),
                       DanMuErrorLogger)
        return subject
    }

    fun goodsUserTotal(type: Int): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeProxy(repo.goodsUserTotal(type),
                       UserTotalResultHandler(subject),
                       UserTotalErrorLogger)
        return subject
    }

    /**
     * Forwards every response whatever its code, so callers must check code themselves.
     */
    fun goodsDetailAd(): Observable<Response<ActiveDetail>> {
        val subject = PublishSubject.create<Response<ActiveDetail>>()
        subscribeProxy(repo.goodsDetailAd(),
                       GoodsDetailAdResultHandler(subject),
                       GoodsDetailAdErrorHandler(subject))
        return subject
    }

    fun goodsDetailPartnerAd(dataId: String): Observable<Response<ActiveDetail>> {
        val subject = PublishSubject.create<Response<ActiveDetail>>()
        subscribeProxy(repo.goodsDetailPartnerAd(dataId),
                       GoodsDetailPartnerAdResultHandler(subject),
                       GoodsDetailPartnerAdErrorHandler(subject))
        return subject
    }

    fun goodDetailImage(dataId: String): Observable<Response<Detail>> {
        val subject = PublishSubject.create<Response<Detail>>()
        subscribeProxy(repo.goodDetailImage(dataId),
                       DetailResultHandler(subject),
                       DetailErrorHandler(subject))
        return subject
    }

    /**
     * Pass-through like goodsDetailAd: every response and every error reach the subject unchanged.
     */
    fun goodHistory(dataId: String): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeProxy(repo.goodHistory(dataId),
                       GoodHistoryResultHandler(subject),
                       GoodHistoryErrorHandler(subject))
        return subject
    }

    /**
     * Forwards only code 1. Any other code produces no signal, so the subscriber keeps waiting.
     */
    class UserTotalResultHandler(private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {
        override fun accept(it: Response<Any>) {
            if (it.code == 1) subject.onNext(it)
        }
    }

    /**
     * Prints the message to standard output and leaves the subject untouched.
     */
    object UserTotalErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            println("addDiscoverCollected error" + it.message)
        }
    }

    class DanMuResultHandler(private val subject: PublishSubject<Response<List<String>>>) : Consumer<Response<List<String>>> {
        override fun accept(it: Response<List<String>>) {
            when {
                it.code == 1 -> subject.onNext(it)
            }
        }
    }

    object DanMuErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            println("addDiscoverCollected error" + it.message)
        }
    }

    /**
     * Emits the whole Response on code 1; the caller extracts the short URL itself.
     */
    class CreateShortUrlResultHandler(private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {
        override fun accept(it: Response<Any>) {
            when {
                it.code == 1 -> subject.onNext(it)
            }
        }
    }

    /**
     * Replaces the incoming throwable with a new one whose message is "error", so the cause and
     * its message are not passed on.
     */
    class CreateShortUrlErrorHandler(private val subject: PublishSubject<Response<Any>>) : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            subject.onError(Throwable("error"))
        }
    }

    class DeleteRecordResultHandler(private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {
        override fun accept(it: Response<Any>) {
            when {
                it.code == 1 -> subject.onNext(it)
            }
        }
    }

    /**
     * Only prints. A failed delete is invisible to whoever observes the returned subject.
     */
    object DeleteRecordErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            println("deleteRecordByUid error" + it.message)
        }
    }

    class AddRecordResultHandler(private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {
        override fun accept(it: Response<Any>) {
            when {
                it.code == 1 -> subject.onNext(it)
            }
        }
    }

    object AddRecordErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            println("addRecordGoods error" + it.message)
        }
    }

    /**
     * Pass-through handlers: results go to onNext without a code check, and errors go to onError
     * unchanged.
     */
    private class GoodHistoryErrorHandler (private val subject: PublishSubject<Response<Any>>) : Consumer<Throwable> {
        override fun accept(it: Throwable) = subject.onError(it)
    }

    private class GoodHistoryResultHandler (private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {
        override fun accept(it: Response<Any>) = subject.onNext(it)
    }

    private class DetailErrorHandler(private val subject: PublishSubject<Response<Detail>>) : Consumer<Throwable> {
        override fun accept(it: Throwable) = subject.onError(it)
    }

    private class DetailResultHandler (private val subject: PublishSubject<Response<Detail>>) : Consumer<Response<Detail>> {
        override fun accept(it: Response<Detail>) = subject.onNext(it)
    }

    private class GoodsDetailAdErrorHandler(private val subject: PublishSubject<Response<ActiveDetail>>) : Consumer<Throwable> {
        override fun accept(it: Throwable) = subject.onError(it)
    }

    private class GoodsDetailAdResultHandler(private val subject: PublishSubject<Response<ActiveDetail>>) : Consumer<Response<ActiveDetail>> {
        override fun accept(it: Response<ActiveDetail>) = subject.onNext(it)
    }

    private class GoodsDetailPartnerAdErrorHandler(private val subject: PublishSubject<Response<ActiveDetail>>) : Consumer<Throwable> {
        override fun accept(it: Throwable) = subject.onError(it)
    }

    private class GoodsDetailPartnerAdResultHandler(private val subject: PublishSubject<Response<ActiveDetail>>) : Consumer<Response<ActiveDetail>> {
        override fun accept(it: Response<ActiveDetail>) = subject.onNext(it)
    }

    private class GoodsDetailErrorHandler(private val subject: PublishSubject<DetailEntity>) : Consumer<Throwable> {
        override fun accept(it: Throwable) = subject.onError(it)
    }

    private class TaoklChangeErrorHandler(private val subject: PublishSubject<String>) : Consumer<Throwable> {
        override fun accept(it: Throwable) = subject.onError(it)
    }

    /**
     * Unwraps data for the caller. A null msg becomes an empty error message rather than a null
     * one.
     */
    private class TaoklChangeResultHandler(private val subject: PublishSubject<String>) : Consumer<Response<String>> {
        override fun accept(it: Response<String>) {
            when {
                it.code != 1 || it.data == null -> subject.onError(Throwable(it.msg ?: ""))
                else -> subject.onNext(it.data)
            }
        }
    }

    /**
     * Overwrites type on every item in goods in place; goodsDetail calls it with 1 after each
     * refresh.
     */
    fun setGoodType(type: Int) {
        goods.forEach { it.type = type }
    }

    /**
     * LiveData from the repo; it updates on its own, unlike the one-shot network subjects above.
     */
    fun loadCollect(): LiveData<List<Detail>> = repo.loadCollect()

    fun loadCollect(dataId: String): LiveData<Detail> = repo.loadCollect(dataId)

    /**
     * Local writes return nothing, so a caller learns of the change only through the loadCollect
     * LiveData.
     */
    fun insert(detail: Detail) { repo.insert(detail) }
    fun delete(detail: Detail) { repo.delete(detail) }

    fun delete(dataId: String) { repo.delete(dataId) }

    // The names the detail, share and flash-sale screens call these by.
    fun getDetail(dataId: String, type: Int) = goodsDetail(dataId, type)
    /**
     * This two-argument overload goes to goodsDetail and emits DetailEntity. The one-argument
     * goodDetailImage emits Response<Detail> from a different repo call.
     */
    fun goodDetailImage(dataId: String, type: Int) = goodsDetail(dataId, type)
    fun getDetailAd() = goodsDetailAd()
    fun getPartnerAd(dataId: String) = goodsDetailPartnerAd(dataId)
    fun getTips(phone: String?, type: Int) = goodsDetailDanMu(phone, type)
    fun getShareImage(path: String) = createShortUrl(path)
    fun createTaoCode(text: String?, url: String, logo: String?, dataId: String?) = taoklChange(text, url, logo, dataId)
    fun collect(gid: String, did: String) = addRecordGoods(gid, did)
    fun cancelCollect(ids: String) = deleteRecordByUid(ids)
    fun getHisPrice(dataId: String) = goodHistory(dataId)
    /**
     * Resolves to the one-argument goodDetailImage, the same as detail below.
     */
    fun getGoodDetail(dataId: String) = goodDetailImage(dataId)
    fun detail(dataId: String) = goodDetailImage(dataId)
    fun addEvent(type: Int) = goodsUserTotal(type)
    /**
     * Two names for the same single-item LiveData query.
     */
    fun queryCollect(dataId: String) = loadCollect(dataId)
    fun observeDetail(dataId: String) = loadCollect(dataId)
    fun saveCollect(detail: Detail) = insert(detail)
    /**
     * Goes through insert, the same path as saveCollect; no separate update call to the repo is
     * made here.
     */
    fun update(detail: Detail) = insert(detail)
    fun deleteCollect(detail: Detail) = delete(detail)
}
