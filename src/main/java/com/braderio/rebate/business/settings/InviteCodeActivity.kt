/*
 * Lets the user enter or scan an invite code, look up its owner, and bind the code to the account.
 * The starting code comes from the intent extra or, failing that, from the code saved after an
 * earlier lookup. Edits to the text field clear `code` and, at lengths 7 or 11, start `findUser`.
 * A successful lookup sets `code`, shows the owner's card and saves the code. The bind button
 * sends `code` only when it is non-empty, and scanned QR results go through the text field like
 * typed input.
 */
package com.braderio.rebate.business.settings

import io.reactivex.functions.Consumer

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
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

import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.id.btn_login_activity_invite_code
import com.braderio.rebate.ResourceIds.id.et_invite_code_activity_invite_code
import com.braderio.rebate.ResourceIds.id.iv_head_activity_invite_code
import com.braderio.rebate.ResourceIds.id.iv_qr_activity_invite_code
import com.braderio.rebate.ResourceIds.id.rl_invite_code
import com.braderio.rebate.ResourceIds.id.tv_name_activity_invite_code
import com.braderio.rebate.business.account.AccountViewModel
import com.braderio.rebate.business.account.QrActivity
import com.braderio.rebate.entity.UserEntity
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.Prefs
import com.braderio.util.UrlUtils

class InviteCodeActivity : BaseTitleActivity() {
    private lateinit var viewModel: AccountViewModel
    private lateinit var settingViewModel: SettingViewModel
    /**
     * Request code passed to QrActivity and matched in onActivityResult to pick out scan results.
     */
    private val SCAN_CODE = 1002
    /**
     * Code the bind button sends. It is set at start from the intent or prefs, set again by a
     * successful lookup, and cleared by every edit.
     */
    private var code = ""

    companion object {
        const val INVITE_CODE = "invite_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        viewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        setTitle(R.string.label_input_invite_code)
        // The intent extra takes precedence, so the saved code is used only when the extra is
        // missing or empty.
        code = intent.getStringExtra(INVITE_CODE) ?: ""
        val spCode = Prefs.getString(this, "sp_invite_code", "")
        if (!TextUtils.isEmpty(spCode) && TextUtils.isEmpty(code)) {
            code = spCode
        }
        if (!TextUtils.isEmpty(code)) {
            // The watcher is attached further down, so this setText fires no onTextChanged, and
            // the lookup is started directly.
            findViewById<EditText>(et_invite_code_activity_invite_code).setText(code)
            findUser(code)
        }

        findViewById<ImageView>(iv_qr_activity_invite_code).setOnClickListener {
            startActivityForResult(Intent(this@InviteCodeActivity, QrActivity::class.java), SCAN_CODE)
        }

        findViewById<EditText>(et_invite_code_activity_invite_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit hides the owner card and clears `code`, so the button cannot bind a
                // code that no longer matches the text.
                findViewById<RelativeLayout>(rl_invite_code).visibility = View.GONE
                code = ""
                // The lookup runs only at lengths 7 or 11. Typing a 7th character starts a lookup,
                // and typing an 8th clears `code` again.
                if (s?.length == 7 || s?.length == 11) {
                    findUser(s.toString())
                }

            }

        })

        findViewById<Button>(btn_login_activity_invite_code).setOnClickListener {
            setInviteCode()
        }
    }

    private fun setInviteCode() {
        // An empty `code` here means no lookup has succeeded since the last edit, and no starting
        // code was given.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.invite_must_not_be_empty))
            return
        }

        // autoDispose ties the subscription to this activity. A response code of 1 counts as
        // success, and any other code shows the server's message.
        subscribeObservable(autoDispose(settingViewModel.bindInviteCode(code), this), Consumer<Response<UserEntity>> {
            if (it.code == 1) {
                UserZone.saveUser(this@InviteCodeActivity, it.data.user)
                // RESULT_OK tells the caller that the binding succeeded.
                setResult(Activity.RESULT_OK)
                ToastUtils.showResource(R.string.label_invite_success)
                finish()
            } else {
                ToastUtils.show(it.msg)
            }
        }, BindErrorHandler)
    }

    /**
     * Shows one generic failure toast for any error and does not use the throwable.
     */
    private object BindErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            onBindError(t)
        }

        private fun onBindError(e: Throwable) {
            ToastUtils.showResource(R.string.label_bind_failed)
        }


    }

    private fun findUser(inviteCode: String) {
        subscribeObservable(autoDispose(viewModel.findSetInviteCode(inviteCode), this), Consumer<Response<UserEntity>> {
            // A reply for a text that has since been edited is dropped.
            if (findViewById<EditText>(et_invite_code_activity_invite_code).text.toString() != inviteCode) return@Consumer
            if (it.code == 1) {
                // `code` is taken from the server's user record, not from the typed text.
                code = it.data.user.inviteCode
                findViewById<RelativeLayout>(rl_invite_code).visibility = View.VISIBLE
                ImageLoader.loadRounded(findViewById<ImageView>(iv_head_activity_invite_code), it.data.user.headImg, R.drawable.ic_head)
                findViewById<TextView>(tv_name_activity_invite_code).text = it.data.user.nick
                // Saved so the next opening of this screen can prefill the same code.
                Prefs.putString(this@InviteCodeActivity, "sp_invite_code", it.data.user.inviteCode)
            } else {
                findViewById<RelativeLayout>(rl_invite_code).visibility = View.GONE
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_CODE) {
            if (data == null) {
                return
            }
            // Returns quietly when the scanner sent no extras.
            val bundle = data.extras ?: return
            // result_type 1: scan succeeded, 2: scan failed
            if (bundle.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                // Prefer the inviteCode parameter of a scanned link, else the raw scanned text
                val code = UrlUtils.getParam(result, "inviteCode")
                // If the scan yields a link whose inviteCode parameter is ABC, ABC is used. Text
                // without that parameter is used as it stands.
                val inviteCode = if (!TextUtils.isEmpty(code)) code else result
                // This setText fires the watcher, which clears `code` and starts a lookup if the
                // length is 7 or 11.
                findViewById<EditText>(et_invite_code_activity_invite_code).setText(inviteCode)

            } else if (bundle.getInt("result_type") == 2) {
                // Only result_type 2 shows a failure toast. Any other value is ignored.
                ToastUtils.showResource(R.string.qr_failed)
            }
        }
    }
}
