/*
 * Exposes account operations as RxJava Observables of Response: WeChat and phone login, token
 * validation, captcha requests, logout, invite-code lookup, WeChat binding and the login ad. Each
 * public method builds a new private NetworkBoundResource subclass holding its arguments and
 * returns that object's asObservable. Each subclass's createCall forwards those arguments
 * unchanged to the matching method on App.accessor.retrofit. The repository keeps no fields, so
 * calls share no state here.
 */
package com.braderio.rebate.business.account

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.LoginAd
import com.braderio.rebate.entity.UserEntity
import io.reactivex.Observable

class AccountRepo {

    fun loginWithWechat(code: String?): Observable<Response<UserEntity>> = LoginWithWechatResource(code).asObservable

    /**
     * loginType defaults to 0 when callers omit it, while inviteCode and openId may be null and
     * are passed through as null.
     */
    fun login(phone: String, code: String, inviteCode: String?, openId: String?, loginType: Int = 0): Observable<Response<UserEntity>> = LoginResource(phone, code, inviteCode, openId, loginType).asObservable

    fun validateToken(): Observable<Response<UserEntity>> = ValidateTokenResource().asObservable

    fun getMobileCaptcha(phone: String, type: Int): Observable<Response<Any>> = MobileCaptchaResource(phone, type).asObservable

    fun logout(): Observable<Response<Any>> = LogoutResource().asObservable

    /**
     * The request goes to the retrofit method findInviteCode with the possibly null invite code.
     */
    fun findSetInviteCode(inviteCode: String?): Observable<Response<UserEntity>> = FindSetInviteCodeResource(inviteCode).asObservable

    fun updateWechatBinDing(code: String, openId: String?): Observable<Response<Any>> = UpdateWechatBinDingResource(code, openId).asObservable

    fun loginAd(): Observable<Response<LoginAd>> = LoginAdResource().asObservable

    /**
     * Each nested resource stores only its call arguments and is created anew for every public
     * call, so no instance is reused between requests.
     */
    private class LoginWithWechatResource(private val code: String?) : NetworkBoundResource<Response<UserEntity>>() {
        override fun createCall(): Observable<Response<UserEntity>> = App.accessor.retrofit.loginWithWechat(code)
    }

    private class LoginResource(private val phone: String, private val code: String, private val inviteCode: String?, private val openId: String?, private val loginType: Int) : NetworkBoundResource<Response<UserEntity>>() {
        override fun createCall(): Observable<Response<UserEntity>> = App.accessor.retrofit.login(phone, code, inviteCode, openId, loginType)
    }

    private class ValidateTokenResource : NetworkBoundResource<Response<UserEntity>>() {
        override fun createCall(): Observable<Response<UserEntity>> = App.accessor.retrofit.validateToken()
    }

    private class MobileCaptchaResource(private val phone: String, private val type: Int) : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> = App.accessor.retrofit.getMobileCaptcha(phone, type)
    }

    private class LogoutResource : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> = App.accessor.retrofit.logout()
    }

    private class FindSetInviteCodeResource(private val inviteCode: String?) : NetworkBoundResource<Response<UserEntity>>() {
        override fun createCall(): Observable<Response<UserEntity>> = App.accessor.retrofit.findInviteCode(inviteCode)
    }

    /**
     * code is required while openId may be null, and both reach updateWechatBinding in that order.
     */
    private class UpdateWechatBinDingResource(private val code: String, private val openId: String?) : NetworkBoundResource<Response<Any>>() {
        override fun createCall(): Observable<Response<Any>> = App.accessor.retrofit.updateWechatBinding(code, openId)
    }

    /**
     * Takes no arguments, and its result type is Response<LoginAd> rather than UserEntity or Any.
     */
    private class LoginAdResource : NetworkBoundResource<Response<LoginAd>>() {
        override fun createCall(): Observable<Response<LoginAd>> = App.accessor.retrofit.getLoginAd()
    }
}
