package com.braderio.rebate.business.settings

import android.arch.lifecycle.ViewModel
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.Notice
import com.braderio.rebate.entity.UserEntity
import io.reactivex.Observable

/**
 * The account settings calls. Every answer is passed on, whatever its code; errors go to onError.
 */
class SettingViewModel : ViewModel() {

    private fun <T> request(call: () -> Observable<Response<T>>): Observable<Response<T>> =
            object : NetworkBoundResource<Response<T>>() {
                override fun createCall(): Observable<Response<T>> = call()
            }.asObservable

    /**
     * type 1: sex (value "1" or "2"), 2: unbind WeChat, 3: nickname (value), 4: unbind Taobao.
     */
    fun updateInfo(type: Int, value: String) = request { App.accessor.retrofit.updateUser(type, value) }

    fun updateUserInfo(type: Int, value: String) = updateInfo(type, value)

    fun bindTaobao(nick: String, openId: String, userId: String, accessToken: String) =
            request { App.accessor.retrofit.updateTaobaoBinding(nick, openId, userId, accessToken) }

    fun bindTaoBao(nick: String, openId: String, userId: String, accessToken: String) = bindTaobao(nick, openId, userId, accessToken)

    fun bindAccount(nick: String, openId: String, userId: String, accessToken: String) = bindTaobao(nick, openId, userId, accessToken)

    /** Uploads a Base64 image; the answer's data is its address. */
    fun uploadHead(image: String) = request { App.accessor.retrofit.uploadHeadImg(image) }

    fun uploadImage(image: String) = uploadHead(image)

    fun updateHeadImg(url: String) = request { App.accessor.retrofit.updateHeadImg(url) }

    fun bindInviteCode(inviteCode: String): Observable<Response<UserEntity>> = request { App.accessor.retrofit.setInviteCode(inviteCode) }

    fun updateNotice(jsxx: Boolean?, txtz: Boolean?, xttz: Boolean?, xzzy: Boolean?, xztj: Boolean?, tjfs: Boolean?, zytz: Boolean?) =
            request { App.accessor.retrofit.updateMessageSwitch(jsxx, txtz, xttz, xzzy, xztj, tjfs, zytz) }

    fun getNotice(): Observable<Response<Notice>> = request { App.accessor.retrofit.getMessageList() }

    /** Checks the SMS code sent to the current phone; allows one change of the phone. */
    fun validatePhoneCode(phone: String, code: String) = request { App.accessor.retrofit.validatePhoneCode(phone, code) }

    fun updatePhoneBinDing(phone: String, code: String) = request { App.accessor.retrofit.updatePhoneBinding(phone, code) }
}
