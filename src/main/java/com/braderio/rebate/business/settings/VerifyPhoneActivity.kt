/*
 * Runs a two-stage phone change on one screen, with verified as the stage switch. Stage one sends
 * and checks a code for the saved user's current phone. On success, the same send and next buttons
 * are reused for a new number typed into a field that only then appears. phone() picks the number
 * for the active stage, sendCode starts a resend lockout beside the SMS request, and next()
 * submits the code to that stage's call.
 */
package com.braderio.rebate.business.settings

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.account.AccountViewModel
import com.braderio.rebate.entity.User
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.PhoneUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_verify_phone.*
import java.util.concurrent.TimeUnit

/**
 * 更换手机号: the SMS code sent to the current phone first (user/validatePhoneCode), then the new
 * phone with its own code (user/updatePhoneBinDing).
 */
class VerifyPhoneActivity : TitleBarActivity() {
    private lateinit var accountModel: AccountViewModel
    private lateinit var settingViewModel: SettingViewModel
    private lateinit var user: User
    /**
     * Set once in next() and never cleared, so the screen only moves forward.
     */
    private var verified = false
    private var timer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone)
        setTitle(R.string.title_verify_phone)
        accountModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // The screen needs a saved user: !! throws if UserZone has none.
        user = UserZone.getUser(this)!!
        tv_phone_activity_verify_phone.text = getString(R.string.label_current_phone, PhoneUtils.maskPhone(user.phone))
        btn_send_code_activity_verify_phone.setOnClickListener { sendCode() }
        btn_next_activity_verify_phone.setOnClickListener { next() }
    }

    /** The current phone, or once it is verified the new phone, or null after the toast saying what is wrong. */
    private fun phone(): String? {
        // In stage one the saved number is used as it is, with no checks.
        if (!verified) return user.phone
        val phone = et_phone_activity_verify_phone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showResource(R.string.phone_must_not_empty)
            return null
        }
        if (!PhoneUtils.isMobile(phone)) {
            ToastUtils.showResource(R.string.phone_number_error)
            return null
        }
        return phone
    }

    private fun sendCode() {
        val phone = phone() ?: return
        // Disabled before the request goes out, so no more codes can be asked for until the
        // countdown ends.
        btn_send_code_activity_verify_phone.isEnabled = false
        // intervalRange emits 0 to 59 one second apart, starting at once, so the label counts 60
        // down to 1. Completion after the last tick, about 59 s in, re-enables the button.
        timer = Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .doOnNext { btn_send_code_activity_verify_phone?.text = String.format(getString(R.string.label_code_time), 60 - it) }
                .doOnComplete { resetSendCode() }
                .subscribe()
        autoDispose(accountModel.getMobileCaptcha(phone, 3), this).subscribeObservable(Consumer<Response<Any>> {
            ToastUtils.showResource(R.string.send_sms_success)
        })
    }

    private fun resetSendCode() {
        btn_send_code_activity_verify_phone?.isEnabled = true
        btn_send_code_activity_verify_phone?.text = getString(R.string.label_get_code)
    }

    private fun next() {
        val phone = phone() ?: return
        val code = et_code_activity_verify_phone.text.toString()
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showResource(R.string.code_must_not_be_empty)
            return
        }
        val call = if (verified) settingViewModel.updatePhoneBinDing(phone, code) else settingViewModel.validatePhoneCode(phone, code)
        autoDispose(call, this).subscribeObservable(Consumer<Response<Any>> {
            // A code other than 1 is a refusal: the server's message is shown and the stage stays
            // as it was.
            if (it.code != 1) {
                ToastUtils.show(it.msg)
            } else if (verified) {
                // The new number is saved locally only after the server accepts the change.
                user.phone = phone
                UserZone.saveUser(this, user)
                ToastUtils.showResource(R.string.label_phone_change_success)
                finish()
            } else {
                // The current phone is verified: now the new one, which needs its own code.
                verified = true
                // The running countdown is stopped and the button reset, so a code for the new
                // number can be asked for at once.
                timer?.dispose()
                resetSendCode()
                et_code_activity_verify_phone.setText("")
                et_phone_activity_verify_phone.visibility = View.VISIBLE
            }
        }, Consumer<Throwable> {
            ToastUtils.showResource(R.string.net_error)
        })
    }

    override fun onDestroy() {
        // Stops the countdown so no tick touches the button once the screen is gone.
        timer?.dispose()
        super.onDestroy()
    }
}
