/*
 * Exposes withdrawal-related server calls (a paged list, withdraw page details, a withdrawal
 * request, a mobile captcha, Alipay binding and a cash ad) as observables for the UI. Each public
 * method creates a fresh PublishSubject, passes the repository observable to subscribeObservable
 * together with a pair of nested consumers, and returns the subject at once. The success consumer
 * pushes the response into the subject, in some cases only when its code is 1, and the error
 * consumer ends the subject with onError. A PublishSubject does not replay, so a caller sees only
 * what is emitted after it subscribes. Only drawList keeps state between calls, in index and
 * draws.
 */
package com.braderio.rebate.business.draw

import android.arch.lifecycle.ViewModel
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.rebate.business.account.AccountRepo
import com.braderio.rebate.entity.CashAd
import com.braderio.rebate.entity.Draw
import com.braderio.rebate.entity.DrawDetail
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class DrawViewModel : ViewModel() {

    // page number used for the next draw list request
    private var index = 1
    private val repo = DrawRepo()
    private val accountRepo = AccountRepo()
    /**
     * Holds every page loaded since the last refresh, in request order; it is public and mutable,
     * so other code may also change it.
     */
    var draws = ArrayList<Draw>()

    /**
     * Loads one page and appends it to draws: a full page of 20 advances the page number by one, a
     * shorter page drops it back to 1. For example, a refresh gets 20 items, so index goes from 1
     * to 2; the next call gets 7 items from page 2, so index resets to 1, and a following call
     * without isClear requests page 1 again and appends it.
     */
    fun drawList(isClear: Boolean): Observable<Response<List<Draw>>> {
        val subject = PublishSubject.create<Response<List<Draw>>>()
        // The reset happens before the request so a refresh always asks for page 1, whatever page
        // an earlier call left in index.
        if (isClear) index = 1
        subscribeObservable(repo.drawList(index), { response ->
            index++
            if (isClear) {
                // On a refresh the list holds only this response (page 1), and the next call requests page
                // 2.
                draws.clear()
            }
            if (response.data.size < 20) //每页20条，如果数据不足，再次请求第一页
                index = 1
            draws.addAll(response.data)
            subject.onNext(response)
        }, DrawListErrorConsumer(subject))
        return subject
    }


    /**
     * On failure only the subject is ended; index and draws stay as they were, so repeating the
     * call requests the same page.
     */
    private class DrawListErrorConsumer(private val subject: PublishSubject<Response<List<Draw>>>) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            onError(e)
        }

        fun onError(e: Throwable) {
            subject.onError(e)
        }
    }

    fun toWithdrawPage(): Observable<Response<DrawDetail>> {
        val subject = PublishSubject.create<Response<DrawDetail>>()
        subscribeObservable(repo.toWithdrawPage(), DrawDetailConsumer(subject), DrawDetailErrorConsumer(subject))
        return subject
    }

    /**
     * When the code is not 1 the caller receives neither a value nor an error from the subject,
     * only the toast appears.
     */
    private class DrawDetailConsumer(private val subject: PublishSubject<Response<DrawDetail>>) : Consumer<Response<DrawDetail>> {

        override fun accept(response: Response<DrawDetail>) {
            onDrawDetail(response)
        }

        // forwards successful responses, otherwise shows the server message
        fun onDrawDetail(response: Response<DrawDetail>) {
            if (response.code == 1)
                subject.onNext(response)
            else
                ToastUtils.show(response.msg)
        }
    }


    private class DrawDetailErrorConsumer(private val subject: PublishSubject<Response<DrawDetail>>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            onError(e)
        }

        fun onError(e: Throwable) {
            subject.onError(e)
        }
    }


    /**
     * Unlike the detail and captcha calls, every response is forwarded whatever its code, so the
     * caller must check the code itself.
     */
    fun draw(verification: String, money: Int, drawType: Int, redPacketId: String): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeObservable(repo.draw(verification, money, drawType, redPacketId), DrawResponseConsumer(subject), DrawErrorConsumer(subject))
        return subject
    }

    fun getMobileCaptcha(phone: String, type: Int): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeObservable(accountRepo.getMobileCaptcha(phone, type), MobileCaptchaConsumer(subject), MobileCaptchaErrorConsumer(subject))
        return subject
    }

    /**
     * As with draw, the binding result is forwarded unfiltered, and checking the code is left to
     * the subscriber.
     */
    fun updateAlipayBinDing(code: String, userName: String, alipay: String, phone: String): Observable<Response<Any>> {
        val subject = PublishSubject.create<Response<Any>>()
        subscribeObservable(repo.updateAlipayBinDing(code, userName, alipay, phone), AlipayBindConsumer(subject), AlipayBindErrorConsumer(subject))
        return subject
    }

    fun cashAd(): Observable<Response<CashAd>> {
        val subject = PublishSubject.create<Response<CashAd>>()
        subscribeObservable(repo.cashAd(), CashAdConsumer(subject), CashAdErrorConsumer(subject))
        return subject
    }

    private class CashAdConsumer(private val subject: PublishSubject<Response<CashAd>>) : Consumer<Response<CashAd>> {
        override fun accept(response: Response<CashAd>) {
            onCashAd(response)
        }

        // only successful responses are forwarded
        fun onCashAd(response: Response<CashAd>) {
            // A response with any other code is dropped without a toast, leaving the subject
            // silent.
            if (response.code == 1)
                subject.onNext(response)
        }

    }


    private class CashAdErrorConsumer(private val subject: PublishSubject<Response<CashAd>>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            onError(e)
        }

        fun onError(e: Throwable) {
            subject.onError(e)
        }
    }

    private class DrawResponseConsumer(private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {

        override fun accept(response: Response<Any>) {
            onResponse(response)
        }

        fun onResponse(response: Response<Any>) {
            subject.onNext(response)
        }
    }

    private class DrawErrorConsumer(private val subject: PublishSubject<Response<Any>>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            onError(e)
        }

        fun onError(e: Throwable) {
            subject.onError(e)
        }
    }

    /**
     * As in DrawDetailConsumer, a failed code ends in a toast only, so the captcha subject then
     * emits nothing.
     */
    private class MobileCaptchaConsumer(private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {

        override fun accept(response: Response<Any>) {
            onCaptchaResponse(response)
        }

        // forwards successful responses, otherwise shows the server message
        fun onCaptchaResponse(response: Response<Any>) {
            if (response.code == 1)
                subject.onNext(response)
            else
                ToastUtils.show(response.msg)
        }

    }

    private class MobileCaptchaErrorConsumer(private val subject: PublishSubject<Response<Any>>) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            onError(e)
        }

        fun onError(e: Throwable) {
            subject.onError(e)
        }

    }

    private class AlipayBindConsumer(private val subject: PublishSubject<Response<Any>>) : Consumer<Response<Any>> {

        override fun accept(response: Response<Any>) {
            onAlipayBind(response)
        }

        fun onAlipayBind(response: Response<Any>) {
            subject.onNext(response)

        }
    }

    private class AlipayBindErrorConsumer(private val subject: PublishSubject<Response<Any>>) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            onError(e)
        }

        fun onError(e: Throwable) {
            subject.onError(e)
        }
    }

}
