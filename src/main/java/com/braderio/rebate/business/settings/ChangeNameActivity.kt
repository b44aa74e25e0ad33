package com.braderio.rebate.business.settings

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_change_name.*

class ChangeNameActivity : TitleBarActivity() {
    private lateinit var settingViewModel: SettingViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_name)
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        setTitle(R.string.title_nick_name)
        val nick = UserZone.instance.getUserNick(this)
        btn_save_activity_change_name.setOnClickListener { save() }
        et_name_activity_change_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Drop leading spaces while typing (save trims the end); the watcher is detached to avoid re-entry
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() == s.toString().trimStart()) return
                // Detached first because setText would fire afterTextChanged again and recurse.
                et_name_activity_change_name.removeTextChangedListener(this)
                et_name_activity_change_name.setText(s.toString().trimStart())
                // setText moves the cursor to the start, so it is put back at the end. For
                // example, " ab" becomes "ab" with the cursor at 2.
                et_name_activity_change_name.setSelection(s.toString().trimStart().length)
                et_name_activity_change_name.addTextChangedListener(this)
            }
        })
        // Set after the watcher is attached, so the stored nick is shown without leading spaces too.
        et_name_activity_change_name.setText(nick)

    }

    private fun save() {
        val nick = et_name_activity_change_name.text.toString().trim()
        if (TextUtils.isEmpty(nick)) {
            ToastUtils.showResource(R.string.nick_name_is_null)
            return
        }
        // Stored locally only when the code is 1. Any other code and a thrown error show the same
        // failure message.
        subscribeObservable(settingViewModel.updateUserInfo(3, nick).autoDispose(this), Consumer<Response<Any>> {
            if (it.code == 1) {
                UserZone.instance.saveUserNick(this, nick)
                ToastUtils.showResource(R.string.save_success)
                finish()
            } else {
                ToastUtils.showResource(R.string.save_failed)
            }
        }, Consumer<Throwable> {
            ToastUtils.showResource(R.string.save_failed)
        })
    }

}
