package com.braderio.rebate.business.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.entity.User
import com.braderio.rebate.idleUntil
import com.braderio.rebate.util.UserZone
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Test helpers of the account screens. */
fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Asks for an SMS code for phone with the send button (typing phone first where phoneId is given), and types the code sent. */
fun Activity.typeSmsCode(backend: BackendRule, phone: String, phoneId: Int?, sendId: Int, codeId: Int) {
    if (phoneId != null) type(phoneId, phone)
    click(sendId)
    idleUntil { backend.server.store.lastCode(phone) != null }
    type(codeId, backend.server.store.lastCode(phone))
}

/** Signs the stand-in's user with that phone in, as a login would, and keeps it in UserZone. */
fun BackendRule.signIn(phone: String): User {
    val json = server.store.userByPhone(phone)
    server.store.issueToken(json)
    return Gson().fromJson(json, User::class.java).also { UserZone.saveUser(RuntimeEnvironment.getApplication(), it) }
}

fun BackendRule.user(phone: String) = server.store.userByPhone(phone)
