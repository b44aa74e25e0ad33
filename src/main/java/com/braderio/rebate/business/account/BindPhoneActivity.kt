/*
 * Binds a phone number to the login identified by the "wx_id" extra and then signs the user in.
 * The user types a phone number, asks for an SMS code with a countdown button, and types or scans
 * an invite code. Each invite-code edit clears the `code` field. findUser refills `code` only when
 * the server confirms the text still shown, and bindAndLogin sends that confirmed `code`, not the
 * raw text. A scan result goes through the same path: it sets the invite text, which fires the
 * watcher, which calls findUser.
 */
package com.braderio.rebate.business.account

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.PhoneUtils
import com.braderio.util.Prefs
import com.braderio.util.UrlUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bind_phone.*
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class BindPhoneActivity : BaseActivity() {
    private lateinit var accountModel: AccountViewModel
    /**
     * Passed unchanged to login and may be null when the extra is absent.
     */
    private var openId: String? = null
    /**
     * Holds the invite code confirmed by the server, not the typed text; an empty string means no
     * confirmed code.
     */
    private var code: String = ""
    /**
     * When this is 1, bindAndLogin refuses to proceed without a confirmed invite code; when it is
     * 0, the invite code is optional.
     */
    private var loginType: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openId = intent.getStringExtra("wx_id")
        accountModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        setContentView(R.layout.activity_bind_phone)
        // The text watcher is not attached until initListen, so this setText does not trigger a
        // lookup; findUser is called explicitly instead.
        val spCode = Prefs.getString(this, "sp_invite_code", "")
        if (!TextUtils.isEmpty(spCode)) {
            code = spCode
            et_invite_activity_bind_phone.setText(code)
            findUser(code)
        }

        loginType = if (UserZone.isSpecialChannel(this)) 1 else 0
        initListen()
    }

    private fun initListen() {
        title_activity_bind_phone.setListener({ _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        })

        btn_send_code_activity_bind_phone.setOnClickListener {
            countDown()
        }

        btn_login_activity_bind_phone.setOnClickListener {
            bindAndLogin()
        }

        et_invite_activity_bind_phone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                rl_user_activity_bind_phone.visibility = View.GONE
                code = ""
                // Every edit first drops the earlier confirmed code, so a stale code is never
                // sent. A lookup runs only at exactly 7 or 11 characters: typing "1234567" queries
                // once at the seventh character, and an eighth character clears `code` again.
                if (s?.length == 7 || s?.length == 11) {
                    findUser(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        iv_scan_activity_bind_phone.setOnClickListener {
            // The scanned value comes back through onActivityResult under the same request code.
            startActivityForResult(Intent(this, QrActivity::class.java), QrActivity.SCAN_CODE)
        }
    }

    private fun findUser(inviteCode: String) {
        subscribeObservable(autoDispose(accountModel.findSetInviteCode(inviteCode), this), Consumer {
            // A reply for a text that has since been edited is dropped.
            if (et_invite_activity_bind_phone.text.toString() != inviteCode) return@Consumer
            // A reply code of 1 means a user matched. The server's inviteCode is stored both in
            // the field and in preferences, so the next launch pre-fills it.
            if (it.code == 1) {
                code = it.data.user.inviteCode
                rl_user_activity_bind_phone.visibility = View.VISIBLE
                ImageLoader.loadRounded(iv_head_activity_bind_phone, it.data.user.headImg, R.drawable.ic_head)
                tv_name_activity_bind_phone.text = it.data.user.nick
                Prefs.putString(this, "sp_invite_code", it.data.user.inviteCode)
            } else {
                rl_user_activity_bind_phone.visibility = View.GONE
            }
        })
    }

    private fun bindAndLogin() {
        if (TextUtils.isEmpty(et_phone_activity_bind_phone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_must_not_empty))
            return
        }
        if (!PhoneUtils.isMobile(et_phone_activity_bind_phone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_number_error))
            return
        }
        if (TextUtils.isEmpty(et_code_activity_bind_phone.text)) {
            ToastUtils.show(getString(R.string.code_must_not_be_empty))
            return
        }
        // This checks the confirmed field rather than the input box, so text that never matched a
        // user is rejected when loginType is 1.
        if (loginType == 1 && TextUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.invite_must_not_be_empty))
            return
        }

        val phone = et_phone_activity_bind_phone.text.toString()
        // This local `code` is the SMS code and shadows the field; `this.code` below is the invite
        // code.
        val code = et_code_activity_bind_phone.text.toString()
        subscribeObservable(autoDispose(accountModel.login(phone, code, this.code, openId, loginType), this), Consumer {
            if (it.code == 1) {
                dismissLoading()
                UserZone.saveUser(this, it.data.user)
                ToastUtils.showResource(R.string.label_register_success)
                setResult(Activity.RESULT_OK)
                EventBus.getDefault().post(it.data.user)
                // A loginNum of 1 marks a first login, and an extra FirstLogin event is posted
                // after the user event.
                if (it.data.user.loginNum == 1) {
                    EventBus.getDefault().post(FirstLogin())
                }
                finish()
            } else {
                ToastUtils.show(it.msg)
            }
        }, Consumer<Throwable> {
            ToastUtils.showResource(R.string.net_error)
        })
    }

    private fun countDown() {
        if (TextUtils.isEmpty(et_phone_activity_bind_phone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_must_not_empty))
            return
        }
        if (!PhoneUtils.isMobile(et_phone_activity_bind_phone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_number_error))
            return
        }

        // The button stays disabled until the timer completes, which blocks repeated requests for
        // 60 seconds.
        btn_send_code_activity_bind_phone.isEnabled = false
        // 60秒倒计时，结束后恢复按钮
        Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // autoDispose ends this timer when the screen is destroyed.
                    if (btn_send_code_activity_bind_phone != null) {
                        btn_send_code_activity_bind_phone.text = String.format(getString(R.string.label_code_time), 60 - it)
                    }
                }
                .doOnComplete {
                    if (btn_send_code_activity_bind_phone != null) {
                        btn_send_code_activity_bind_phone.isEnabled = true
                        btn_send_code_activity_bind_phone.text = getString(R.string.label_get_code)
                    }
                }
                .autoDispose(this)
                .subscribe()
        // The captcha request runs alongside the timer and its reply is ignored, so the countdown
        // runs whether or not the SMS was sent.
        subscribeObservable(autoDispose(accountModel.getMobileCaptcha(et_phone_activity_bind_phone.text.toString(), 1), this), Consumer<Response<Any>> {
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == QrActivity.SCAN_CODE) {
            if (data != null) {
                // A result without extras is ignored.
                val bundle = data.extras ?: return
                // 显示扫描到的内容
                if (bundle.getInt("result_type") == 1) {
                    val str = bundle.getString("result_string")
                    // A scanned link carrying an inviteCode parameter yields that parameter;
                    // otherwise the whole scanned string is used. Setting the text fires the
                    // watcher, which looks the code up if its length is 7 or 11.
                    var num = UrlUtils.getParam(str, "inviteCode")
                    num = if (!TextUtils.isEmpty(num)) num else str
                    et_invite_activity_bind_phone.setText(num)
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.showResource(R.string.qr_failed)
                }

            }
        }
    }

}
