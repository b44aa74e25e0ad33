/*
 * Exposes account operations (phone and WeChat login, invite code, token check, logout, SMS
 * captcha, WeChat binding, login ad) to UI callers by forwarding AccountRepo requests through
 * subscribeObservable. Each call creates a new PublishSubject, passes responses and errors into
 * it, and returns it. Some methods pass on only responses whose code is 1; the rest pass on every
 * response.
 */
package com.braderio.rebate.business.account

import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.ViewModel
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.rebate.entity.LoginAd
import com.braderio.rebate.entity.UserEntity
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class AccountViewModel : ViewModel() {

    private val repo = AccountRepo()

    /**
     * Only a response with code 1 reaches the subject. Any other code shows its msg as a toast,
     * and the returned observable then emits nothing.
     */
    fun login(phone: String, code: String, inviteCode: String?, openId: String?, loginType: Int = 0): Observable<Response<UserEntity>> {
        val result = PublishSubject.create<Response<UserEntity>>()
        subscribeObservable(repo.login(phone, code, inviteCode, openId, loginType),
                Consumer { if (it.code == 1) {
                    result.onNext(it)
                } else {
                    ToastUtils.show(it.msg)
                } }, Consumer { result.onError(it) })
        return result
    }

    /**
     * Every response is forwarded whatever its code, so subscribers must check code themselves.
     */
    fun findSetInviteCode(inviteCode: String?): Observable<Response<UserEntity>> {
        val result = PublishSubject.create<Response<UserEntity>>()
        subscribeObservable(repo.findSetInviteCode(inviteCode),
                Consumer { result.onNext(it) }, Consumer { result.onError(it) })
        return result
    }

    /**
     * Like findSetInviteCode, this passes on failed validations as normal items, not as errors.
     */
    fun validateToken(): Observable<Response<UserEntity>> {
        val result = PublishSubject.create<Response<UserEntity>>()
        subscribeObservable(repo.validateToken(),
                Consumer { result.onNext(it) }, Consumer { result.onError(it) })
        return result
    }

    fun logout(): Observable<Response<Any>> {
        val result = PublishSubject.create<Response<Any>>()
        subscribeObservable(repo.logout(),
                Consumer { result.onNext(it) }, Consumer { result.onError(it) })
        return result
    }

    /**
     * Uses the same gate as login: a code other than 1 is toasted and never emitted.
     */
    fun getMobileCaptcha(phone: String, type: Int): Observable<Response<Any>> {
        val result = PublishSubject.create<Response<Any>>()
        subscribeObservable(repo.getMobileCaptcha(phone, type),
                Consumer {
                    if (it.code == 1) {
                        result.onNext(it)
                    } else {
                        ToastUtils.show(it.msg)
                    }
                }, Consumer { result.onError(it) })
        return result
    }

    /**
     * Uses the same gate as login: a code other than 1 shows msg as a toast and emits nothing.
     */
    fun loginWithWechat(code: String?): Observable<Response<UserEntity>> {
        val result = PublishSubject.create<Response<UserEntity>>()
        subscribeObservable(repo.loginWithWechat(code),
                Consumer { if (it.code == 1) {
                    result.onNext(it)
                } else {
                    ToastUtils.show(it.msg)
                } }, Consumer { result.onError(it) })
        return result
    }

    /**
     * Every binding response is forwarded unfiltered and without a toast.
     */
    fun updateWechatBinDing(code: String, openId: String?): Observable<Response<Any>> {
        val result = PublishSubject.create<Response<Any>>()
        subscribeObservable(repo.updateWechatBinDing(code, openId),
                Consumer { result.onNext(it) }, Consumer { result.onError(it) })
        return result
    }

    /**
     * A code other than 1 is dropped with no toast, unlike login.
     */
    fun loginAd(): Observable<Response<LoginAd>> {
        val result = PublishSubject.create<Response<LoginAd>>()
        subscribeObservable(repo.loginAd(),
                Consumer { if (it.code == 1) {
                    result.onNext(it)
                } }, Consumer { result.onError(it) })
        return result
    }
}
