/*
 * Tests InviteCodeActivity, opened for a signed-in user with an empty "invite_code" extra. Typing
 * a code starts a lookup of the inviter, whose name appears in the rl_invite_code panel, and the
 * button submits the code to the fake server. The second test checks that a lookup answered after
 * the text moved on is dropped.
 */
package com.braderio.rebate.business.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.click
import com.braderio.rebate.business.account.signIn
import com.braderio.rebate.business.account.text
import com.braderio.rebate.business.account.toast
import com.braderio.rebate.business.account.type
import com.braderio.rebate.business.account.user
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import com.braderio.rebate.util.UserZone
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InviteCodeTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun openInviteCode() = launch(Intent(app, InviteCodeActivity::class.java).putExtra("invite_code", "")) as InviteCodeActivity

    @Test
    fun looksTheInviterUpAndSetsItOnceOnly() {
        backend.signIn("13800000001")
        val first = openInviteCode()
        // The signed-in user's own code is rejected when submitted.
        first.type(R.id.et_invite_code_activity_invite_code, "RB10001")
        idleUntil { first.findViewById<View>(R.id.rl_invite_code).visibility == View.VISIBLE }
        first.click(R.id.btn_login_activity_invite_code)
        idleUntil { toast() != null }
        assertEquals("不能填写自己的邀请码", toast())

        first.type(R.id.et_invite_code_activity_invite_code, "RB10002")
        idleUntil { first.text(R.id.tv_name_activity_invite_code) == "小明" }
        first.click(R.id.btn_login_activity_invite_code)
        idleUntil { first.isFinishing }
        // The inviter is saved both on the server record and in the locally stored user.
        assertEquals("1002", backend.user("13800000001").get("referees").asString)
        assertEquals("1002", UserZone.getUser(app)!!.referees)

        val second = openInviteCode()
        // Reopening shows the inviter already set.
        idleUntil { second.text(R.id.tv_name_activity_invite_code) == "小明" }
        second.type(R.id.et_invite_code_activity_invite_code, "RB10001")
        idleUntil { second.text(R.id.tv_name_activity_invite_code) == "小红" }
        second.click(R.id.btn_login_activity_invite_code)
        // A new lookup still works, but submitting a different code is refused and the server
        // keeps the first inviter.
        idleUntil { toast() == "已填写邀请码，不能修改" }
        assertEquals("1002", backend.user("13800000001").get("referees").asString)
    }

    @Test
    fun aLookupAnsweredAfterTheCodeWasTypedOnIsDropped() {
        backend.signIn("13800000001")
        val screen = openInviteCode()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // the lookup at 7 characters has its answer queued
        try {
            screen.type(R.id.et_invite_code_activity_invite_code, "RB10002")
            // With IO running at once, the 7-character lookup has already run when the eighth
            // character is typed, and its answer waits on the main looper.
            screen.type(R.id.et_invite_code_activity_invite_code, "RB100021")
        } finally {
            // Reset in finally so later tests get the normal schedulers even if typing throws.
            RxJavaPlugins.reset()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Delivering the stale answer must not show the panel, since the text no longer matches
        // the looked-up code.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_invite_code).visibility)
        screen.click(R.id.btn_login_activity_invite_code)
        // With no accepted inviter, submitting gives the must-not-be-empty message.
        assertEquals(app.getString(R.string.invite_must_not_be_empty), toast())
    }
}
