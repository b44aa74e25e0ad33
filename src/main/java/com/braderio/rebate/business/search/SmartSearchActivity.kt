package com.braderio.rebate.business.search

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.account.QuickRegisterActivity
import com.braderio.rebate.business.main.App
import com.braderio.rebate.business.widget.AdDialog
import com.braderio.rebate.business.widget.SmartSearchDialog
import com.braderio.rebate.util.UserZone
import com.braderio.util.Prefs

/**
 * Full-screen activity that reads the clipboard when created. Text with both ▶ and ◀ leads to the
 * invite flow, any other text to the search dialog, and an absent or empty clip, or one with no ◀
 * after its ▶, finishes at once.
 */
class SmartSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_search)
        supportActionBar?.hide()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A clip that can't be read or parsed closes the activity, as an empty one does.
        try {
            handleClipboardText()
        } catch (e: Exception) {
            finish()
        }
    }

    private fun handleClipboardText() {

        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (cmb.primaryClip == null) {
            finish()
            return
        }

        val primaryClip = cmb.primaryClip
        val item = primaryClip!!.getItemAt(0)
        val text = item!!.text.toString()
        var copyTxt = text

        if (TextUtils.isEmpty(copyTxt)) {
            finish()
            return
        }

        // Both markers must be present. Otherwise the text goes to the search dialog.
        if (!copyTxt.contains("▶") || !copyTxt.contains("◀")) {
        } else {   //给邀请用户弹出的框
            var start: Int = -1
            var end: Int = -1
            for (i in 0 until copyTxt.length) {
                if (copyTxt[i] == '▶') {
                    start = i
                    break
                }
            }
            for (i in start + 1 until copyTxt.length) {
                if (copyTxt[i] == '◀') {
                    end = i
                    break
                }
            }

            App.accessor.copyTxt = ""
            // No ◀ after the ▶: there is no code to read, and the screen closes.
            if (end == -1) {
                finish()
                return
            }
            // The invite code is the text between the first ▶ and the first ◀ after it. For example,
            // "ab▶X7K◀cd" gives "X7K".
            var inviteStr = text.substring(start + 1, end)
            Prefs.putString(this, "sp_invite_code", inviteStr)
            // Logged-in users only get the code stored. Others see the dialog, where a false
            // result opens quick registration with the code.
            if (!UserZone.instance.isLogin(this)) {
                AdDialog.newInstance()
                    .setListen {
                        if (!it) {
                            startActivity(Intent(this, QuickRegisterActivity::class.java).putExtra("search_str", inviteStr))
                            val map = LinkedHashMap<String, String>()
                            map["title"] = getString(R.string.label_quick_register)
                            MobclickAgent.onEvent(this, "116", map)
                        }
                        // Empties the clip, so a later read here finishes on the empty-text check.
                        cmb.primaryClip = ClipData.newPlainText(null, "")
                        finish()
                    }
                    .setDetail(R.drawable.ic_register)
                    .show(supportFragmentManager, "")
            } else finish()
            return
        }

        if (TextUtils.isEmpty(copyTxt)) return

        var dia = SmartSearchDialog.newInstance(text)
        dia.show(fragmentManager, "")
        dia.setDismisListen {
            cmb.primaryClip = ClipData.newPlainText(null, "")
            finish()
        }
        // Dismissing fires the dismiss listener, which clears the clip and finishes this activity.
        dia.setSearchListen {
            dia.dismissAllowingStateLoss()
            startActivity(Intent(this, SearchDetailActivity::class.java).putExtra("search_str", it))
        }
        App.accessor.copyTxt = ""
    }

}
