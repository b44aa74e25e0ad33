/*
 * Builds the login screen. On create it fetches an optional ad image. The code button starts a
 * countdown and requests an SMS. The login button checks its inputs and calls the view model.
 * WeChat first authorizes through UMShareAPI, then logs in on the server. Every success passes
 * through loggedIn, which saves the user, posts events and finishes with RESULT_OK.
 * onActivityResult handles both the WeChat callback and the return from phone binding.
 */
package com.braderio.rebate.business.account

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.LoginAd
import com.braderio.rebate.entity.User
import com.braderio.rebate.entity.UserEntity
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.WEIXIN_OPENID
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.DeviceUtils
import com.braderio.util.PhoneUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 登录: by phone and SMS code, or by WeChat. A WeChat account with no phone goes on to
 * BindPhoneActivity. On the special channel a new account needs an invite code.
 */
class LoginActivity : BaseActivity() {
    /**
     * Request code for BindPhoneActivity, matched again in onActivityResult.
     */
    private val BIND_PHONE = 1001
    private lateinit var accountModel: AccountViewModel
    /**
     * 1 on the special channel, otherwise 0. It decides whether the invite field shows and is
     * required, and it is passed as the last argument to login.
     */
    private var loginType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        setContentView(R.layout.activity_login)
        loginType = if (UserZone.isSpecialChannel(this)) 1 else 0
        et_invite_activity_login.visibility = if (loginType == 1) View.VISIBLE else View.GONE

        title_activity_login.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }
        btn_send_code_activity_login.setOnClickListener { countDown() }
        btn_login_activity_login.setOnClickListener { login() }
        btn_wechat_activity_login.setOnClickListener { loginWithWechat() }

        // The ad view is shown only when the image URL is non-empty; otherwise it keeps its layout
        // visibility.
        autoDispose(accountModel.loginAd(), this).subscribeObservable(Consumer<Response<LoginAd>> {
            if (!TextUtils.isEmpty(it.data.img)) {
                iv_ad_activity_login.visibility = View.VISIBLE
                ImageLoader.load(iv_ad_activity_login, it.data.img)
            }
        })
    }

    /** The phone typed in, or null after the toast that says what is wrong with it. */
    private fun checkedPhone(): String? {
        val phone = et_phone_activity_login.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.phone_must_not_empty))
            return null
        }
        if (!PhoneUtils.isMobile(phone)) {
            ToastUtils.show(getString(R.string.phone_number_error))
            return null
        }
        return phone
    }

    private fun countDown() {
        val phone = checkedPhone() ?: return
        // The button is disabled before the request, so taps during the countdown cannot start a
        // second one. The countdown runs whether or not the SMS request succeeds.
        btn_send_code_activity_login.isEnabled = false
        // 60秒倒计时，结束后恢复按钮
        Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .doOnNext { btn_send_code_activity_login?.text = String.format(getString(R.string.label_code_time), 60 - it) }
                .doOnComplete {
                    btn_send_code_activity_login?.isEnabled = true
                    btn_send_code_activity_login?.text = getString(R.string.label_get_code)
                }
                .autoDispose(this)
                .subscribe()
        autoDispose(accountModel.getMobileCaptcha(phone, 1), this).subscribeObservable(Consumer<Response<Any>> {
            ToastUtils.showResource(R.string.send_sms_success)
        })
    }

    private fun login() {
        val phone = checkedPhone() ?: return
        if (TextUtils.isEmpty(et_code_activity_login.text)) {
            ToastUtils.show(getString(R.string.code_must_not_be_empty))
            return
        }
        val inviteCode = et_invite_activity_login.text.toString()
        if (loginType == 1 && TextUtils.isEmpty(inviteCode)) {
            ToastUtils.show(getString(R.string.invite_must_not_be_empty))
            return
        }
        // A wrong code is answered with the server's message, shown by the view model.
        autoDispose(accountModel.login(phone, et_code_activity_login.text.toString(), if (inviteCode.isEmpty()) null else inviteCode, null, loginType), this)
                .subscribeObservable(Consumer<Response<UserEntity>> { loggedIn(it.data.user) }, Consumer<Throwable> {
                    // Errors that reach this consumer show the generic network error toast.
                    ToastUtils.showResource(R.string.net_error)
                })
    }

    private fun loginWithWechat() {
        // WeChat is treated as installed only if package info for it is found.
        if (DeviceUtils.getPackageInfo(this, "com.tencent.mm") == null) {
            ToastUtils.showResource(R.string.tip_please_install_wechat)
            return
        }
        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onStart(shareMedia: SHARE_MEDIA) {
            }

            override fun onComplete(shareMedia: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                // The openid from the authorization result is passed on as is, including when it
                // is absent.
                val openId = data["openid"]
                autoDispose(accountModel.loginWithWechat(openId), this@LoginActivity).subscribeObservable(Consumer<Response<UserEntity>> {
                    // No phone bound to this WeChat account yet: bind one, which logs in.
                    if (TextUtils.isEmpty(it.data.user.phone)) {
                        // The openid travels under WEIXIN_OPENID. The bind screen's result comes
                        // back to onActivityResult under BIND_PHONE.
                        startActivityForResult(Intent(this@LoginActivity, BindPhoneActivity::class.java).putExtra(WEIXIN_OPENID, openId), BIND_PHONE)
                    } else {
                        loggedIn(it.data.user)
                    }
                }, Consumer<Throwable> {
                    ToastUtils.showResource(R.string.net_error)
                })
            }

            override fun onError(shareMedia: SHARE_MEDIA, action: Int, throwable: Throwable) {
                ToastUtils.showResource(R.string.label_login_failed)
            }

            override fun onCancel(shareMedia: SHARE_MEDIA, action: Int) {
                ToastUtils.showResource(R.string.label_login_failed)
            }
        })
    }

    private fun loggedIn(user: User) {
        // The user is saved before the events are posted. When loginNum is 1, FirstLogin is posted
        // after the user.
        UserZone.saveUser(this, user)
        ToastUtils.showResource(R.string.label_login_success)
        setResult(Activity.RESULT_OK)
        EventBus.getDefault().post(user)
        if (user.loginNum == 1) {
            EventBus.getDefault().post(FirstLogin())
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to UMShareAPI, which the WeChat authorization started in
        // loginWithWechat reports through.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // Only a successful bind finishes this screen; a cancelled bind leaves the user on the
        // login screen.
        if (requestCode == BIND_PHONE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
