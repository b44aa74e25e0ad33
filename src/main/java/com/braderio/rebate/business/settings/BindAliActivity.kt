/*
 * Lets the user bind an Alipay account to their stored profile. onCreate pre-fills the name and
 * account fields from the stored user and wires two buttons. The send-code button starts a
 * 60-second countdown and requests an SMS code for the user's phone. The bind button validates the
 * three fields and submits the code, name, account and phone through DrawViewModel. On a response
 * code of 1 it writes the new name and account back to the stored user and closes.
 */
package com.braderio.rebate.business.settings

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.draw.DrawViewModel
import com.braderio.rebate.entity.User
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.PhoneUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_ali.*
import java.util.concurrent.TimeUnit

class BindAliActivity : TitleBarActivity() {
    /**
     * Supplies both network calls: the SMS code request and the Alipay binding update.
     */
    private lateinit var viewModel: DrawViewModel

    /**
     * The stored user, edited in place and saved back through UserZone after a successful bind.
     */
    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ali)
        setTitle(getString(R.string.label_bind_ali))

        viewModel = ViewModelProviders.of(this).get(DrawViewModel::class.java)
        tv_mobile_activity_ali.text = UserZone.instance.getUser(this)?.phone
        btn_login_activity_ali.setOnClickListener { bindAli() }
        // Requires a stored user; `!!` throws if UserZone has none.
        user = UserZone.instance.getUser(this)!!

        et_name_activity_ali.setText(user.userName)
        et_num_activity_ali.setText(user.alipay)
        tv_mobile_activity_ali.text = PhoneUtils.formatPhone(user.phone)
        btn_send_code_activity_ali.setOnClickListener { countDown() }
    }

    /**
     * Checks name, then account, then code; the first empty field shows its own toast and stops
     * the bind.
     */
    private fun bindAli() {
        if (TextUtils.isEmpty(et_name_activity_ali.text)) {
            ToastUtils.showResource(R.string.label_please_input_name)
            return
        }
        if (TextUtils.isEmpty(et_num_activity_ali.text)) {
            ToastUtils.showResource(R.string.label_input_ali_num)
            return
        }
        if (TextUtils.isEmpty(et_code_activity_ali.text)) {
            ToastUtils.showResource(R.string.code_must_not_be_empty)
            return
        }
        subscribeObservable(
                viewModel.updateAlipayBinDing(et_code_activity_ali.text.toString(),
                        et_name_activity_ali.text.toString(),
                        et_num_activity_ali.text.toString(),
                        UserZone.instance.getUser(this)!!.phone!!).autoDispose(this),
                Consumer<Response<Any>> {
                    // Only code 1 counts as success; the local user is updated and saved so later
                    // reads of UserZone see the new values.
                    if (it.code == 1) {
                        user.alipay = et_num_activity_ali.text.toString()
                        user.userName = et_name_activity_ali.text.toString()
                        UserZone.instance.saveUser(this@BindAliActivity, user)
                        ToastUtils.showResource(R.string.label_bind_success)
                        finish()
                    } else {
                        // Any other code shows the message returned by the server.
                        ToastUtils.show(it.msg)
                    }
                },
                Consumer<Throwable> {
                    ToastUtils.showResource(R.string.label_bind_failed)
                }

        )
    }

    /**
     * Disables the send button so no second code can be requested during the countdown.
     */
    private fun countDown() {
        btn_send_code_activity_ali.isEnabled = false
        // 60-second countdown on the send-code button, then re-enable it
        Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { time ->
                    if (btn_send_code_activity_ali != null) {
                        // Ticks run from 0 to 59, so the label counts down from 60 (60 - 0) to 1
                        // (60 - 59).
                        btn_send_code_activity_ali.text = String.format(getString(R.string.label_code_time), 60 - time)
                    }
                }.doOnComplete(Action {
                    if (btn_send_code_activity_ali != null) {
                        btn_send_code_activity_ali.isEnabled = true
                        // Completion comes after the last tick, about 60 seconds later, and
                        // restores the original label.
                        btn_send_code_activity_ali.text = getString(R.string.label_get_code)
                    }
                }).subscribe()
        // The code is requested with type 2 at the same time as the countdown starts; the button
        // stays disabled for the full countdown whatever the result.
        subscribeObservable(viewModel.getMobileCaptcha(user.phone!!, 2).autoDispose(this), Consumer<Response<Any>> {
            ToastUtils.showResource(R.string.send_sms_success)
        })
    }

}
