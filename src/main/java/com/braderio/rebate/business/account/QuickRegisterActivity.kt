/*
 * Runs a quick sign-up screen where the user enters a phone number, an SMS code and, where
 * required, an inviter's code. Editing the invite field hides the inviter card and clears
 * `inviteCode`; a 7- or 11-character entry triggers `findUser`, whose successful reply restores
 * `inviteCode` and shows the inviter. `countDown` checks the phone, locks the send button for a
 * 60-step timer and requests the code. `bindAndLogin` validates the form and calls `login` with
 * `loginType`. On success it saves the user, posts events and finishes with `RESULT_OK`.
 */
package com.braderio.rebate.business.account

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.ClearEditText
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.UserEntity
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.PhoneUtils
import com.braderio.util.Prefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 快速注册
 */
class QuickRegisterActivity : BaseActivity() {

    private lateinit var accountModel: AccountViewModel

    /**
     * Holds the server's invite code after a lookup that matches the field's current text, and is
     * blank otherwise. `bindAndLogin` sends this value, not the raw field text.
     */
    private lateinit var inviteCode: String

    /**
     * Overwritten in `onCreate`, so the initial value of 1 never reaches `bindAndLogin`.
     */
    private var loginType = 1   //注册类型 0 不需要邀请码 1 需要邀请码

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inviteCode = intent.getStringExtra("search_str")
        // Must be assigned before `findUser` runs below, because `findUser` calls into the model.
        accountModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        setContentView(R.layout.activity_quick_register)

        //邀请码
        val mEtInvite: EditText = findViewById(R.id.et_invite_activity_quick_register)
        // The text is set before `initListen` attaches the watcher, so no change callback fires.
        // The explicit `findUser` call below performs the initial lookup instead.
        mEtInvite.setText(inviteCode)
        findUser(inviteCode)

        initListen()

        //特殊渠道过来的，需要邀请码
        loginType = if (UserZone.instance.isSpecialChannel(this)) {
            // Type 1 makes `bindAndLogin` refuse to proceed while `inviteCode` is blank. Type 0
            // lets the login go through with whatever `inviteCode` holds.
            1
        } else {
            0
        }
    }

    private fun initListen() {
        val mCommonTitleBar: CommonTitleBar = findViewById(R.id.title_activity_quick_register)
        mCommonTitleBar.setListener { _, action, _ ->
            //左侧按钮
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }

        val mBtnSendCode: Button = findViewById(R.id.btn_send_code_activity_quick_register)
        mBtnSendCode.setOnClickListener {
            countDown()
        }

        val mBtnLogin: Button = findViewById(R.id.btn_login_activity_quick_register)
        mBtnLogin.setOnClickListener {
            bindAndLogin()
        }

        //邀请码编辑框变化
        val mEtInvite: EditText = findViewById(R.id.et_invite_activity_quick_register)
        mEtInvite.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val mRlUser: RelativeLayout = findViewById(R.id.rl_user_activity_quick_register)
                // Every edit hides the inviter card and clears the code, so a stale inviter is
                // never submitted. Only a fresh successful lookup fills them in again.
                mRlUser.visibility = View.GONE

                inviteCode = ""

                // Only entries of exactly 7 or 11 characters query the server. For example, typing
                // the 7th character sends a request, and the 8th clears the state again without
                // sending one.
                if (
                        (s != null && s.length == 7)
                        || (s != null && s.length == 11)
                ) {
                    findUser(s.toString())
                }
            }
        })
    }

    private fun findUser(code: String) {
        autoDispose(accountModel.findSetInviteCode(code), this).subscribeObservable(Consumer<Response<UserEntity>> {
            // A reply for a text that has since been edited is dropped.
            if (findViewById<EditText>(R.id.et_invite_activity_quick_register).text.toString() != code) return@Consumer
            if (it.code == 1) {
                // The server's code replaces the typed text, so the submitted value can differ
                // from what the user entered, for example after an 11-character lookup.
                inviteCode = it.data.user.inviteCode

                val mRlUser: RelativeLayout = findViewById(R.id.rl_user_activity_quick_register)
                mRlUser.visibility = View.VISIBLE

                //邀请人头像名称
                val mIvHead: ImageView = findViewById(R.id.iv_head_activity_quick_register)
                ImageLoader.loadRounded(mIvHead, it.data.user.headImg, R.drawable.ic_head)
                val mTvName: TextView = findViewById(R.id.tv_name_activity_quick_register)
                mTvName.text = it.data.user.nick

                // Also stores the confirmed code in preferences under `sp_invite_code`.
                Prefs.put(this, "sp_invite_code", it.data.user.inviteCode)
            } else {
                // Any reply code other than 1 leaves the card hidden, and `inviteCode` stays blank
                // from the last edit.
                val mRlUser: RelativeLayout = findViewById(R.id.rl_user_activity_quick_register)
                mRlUser.visibility = View.GONE
            }
        })
    }

    /*
     * 绑定并登录
     */
    private fun bindAndLogin() {
        //手机号不能为空
        val mEtPhone: ClearEditText = findViewById(R.id.et_phone_activity_quick_register)
        // The checks run in this order: phone present, phone format valid, SMS code present, then
        // invite code when needed. The first failure shows a toast and stops.
        if (TextUtils.isEmpty(mEtPhone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_must_not_empty))
            return
        }
        //验证手机号
        if (!PhoneUtils.isPhoneNumber(mEtPhone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_number_error))
            return
        }
        //验证码不能为空
        val mEtCode: EditText = findViewById(R.id.et_code_activity_quick_register)
        if (TextUtils.isEmpty(mEtCode.text)) {
            ToastUtils.show(getString(R.string.code_must_not_be_empty))
            return
        }

        //需要邀请码时,邀请码必须填
        if (loginType == 1) {
            if (TextUtils.isEmpty(inviteCode)) {
                ToastUtils.show(getString(R.string.invite_must_not_be_empty))
                return
            }
        }

        val mobile = mEtPhone.text.toString()
        val mobileCode = mEtCode.text.toString()
        // The fourth argument is passed as null. `loginType` tells the server whether an invite
        // code is required.
        autoDispose(accountModel.login(mobile, mobileCode, inviteCode, null, loginType), this).subscribeObservable(Consumer<Response<UserEntity>> {

            if (it.code == 1) {
                //登录成功
                UserZone.instance.saveUser(this, it.data.user)
                ToastUtils.showResource(R.string.label_register_success)
                setResult(Activity.RESULT_OK)
                // The user object is broadcast on the default EventBus, and then `FirstLogin` is
                // posted as well when `loginNum` is 1.
                EventBus.getDefault().post(it.data.user)
                if (it.data.user.loginNum == 1) {
                    //首次登录(注册)
                    EventBus.getDefault().post(FirstLogin())
                }
                finish()
            } else {
                // On a server-side failure the server's own message is shown and the screen stays
                // open.
                ToastUtils.show(it.msg)
            }
        }, Consumer<Throwable> {
            // Transport errors only show a generic network toast, and the form stays as filled.
            ToastUtils.showResource(R.string.net_error)
        })
    }

    /**
     * 验证码倒计时
     */
    private fun countDown() {
        //手机号不能为空
        val mEtPhone: ClearEditText = findViewById(R.id.et_phone_activity_quick_register)
        if (TextUtils.isEmpty(mEtPhone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_must_not_empty))
            return
        }
        //验证手机号
        if (!PhoneUtils.isPhoneNumber(mEtPhone.text.toString())) {
            ToastUtils.show(getString(R.string.phone_number_error))
            return
        }

        val btnSendCode: Button = findViewById(R.id.btn_send_code_activity_quick_register)
        // The button stays disabled until the timer below completes, which blocks repeat sends.
        btnSendCode.isEnabled = false

        // `intervalRange` emits the values 0 to 59 one second apart, starting immediately. The
        // label therefore counts 60, 59, down to 1, and then completion re-enables the button
        // about 59 seconds after the click.
        Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).doOnNext {
                    // The null check keeps ticks from failing if the button cannot be found when
                    // they arrive.
                    if (findViewById<Button>(R.id.btn_send_code_activity_quick_register) != null) {
                        findViewById<Button>(R.id.btn_send_code_activity_quick_register)
                                .text = String.format(getString(R.string.label_code_time), (60 - it))
                    }
                }
                .doOnComplete {
                    if (findViewById<Button>(R.id.btn_send_code_activity_quick_register) != null) {
                        findViewById<Button>(R.id.btn_send_code_activity_quick_register).isEnabled = true
                        findViewById<Button>(R.id.btn_send_code_activity_quick_register)
                                .text = getString(R.string.label_get_code)
                    }
                }.autoDispose(this).subscribe()

        // The request uses type 1, and its reply is ignored. The countdown starts whether or not
        // the SMS request succeeds.
        autoDispose(accountModel.getMobileCaptcha(mEtPhone.text.toString(), 1), this).subscribeObservable(Consumer<Response<Any>> { })
    }
}
