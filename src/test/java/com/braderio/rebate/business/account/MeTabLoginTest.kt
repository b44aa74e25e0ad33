package com.braderio.rebate.business.account

import android.view.View
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.settings.SettingActivity
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.braderio.rebate.util.UserZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Login and logout as the app reaches them: from the Me tab. */
@RunWith(RobolectricTestRunner::class)
class MeTabLoginTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theMeTabOfAGuestOpensLoginAndThenShowsTheUser() {
        val main = startApp()
        // Index 4 is the Me tab. For a guest it starts LoginActivity, which follow launches.
        selectTab(main, 4)
        val login = follow<LoginActivity>(main)
        login.typeSmsCode(backend, "13912345678", R.id.et_phone_activity_login, R.id.btn_send_code_activity_login, R.id.et_code_activity_login)
        login.click(R.id.btn_login_activity_login)
        idleUntil { login.isFinishing }

        selectTab(main, 0)
        selectTab(main, 4)
        // With no name set, the tab shows the test phone with its middle four digits hidden.
        idleUntil { main.text(R.id.tv_name_fragment_me) == "139****5678" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_me_fragment_me).visibility)
    }

    @Test
    fun loggingOutInTheSettingsReturnsToLoginAndTheMeTabShowsAGuest() {
        backend.signIn("13800000001")
        val main = startApp()
        selectTab(main, 4)
        idleUntil { main.text(R.id.tv_name_fragment_me) == "小红" }
        main.click(R.id.rl_head_fragment_me)
        val setting = follow<SettingActivity>(main)
        setting.click(R.id.btn_out_activity_setting)
        // Logout asks for confirmation in a dialog, and its confirm button is clicked directly.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_common_dialog).performClick()
        idleUntil { setting.isFinishing }
        follow<LoginActivity>(setting)
        assertFalse(UserZone.isLogin(app))

        selectTab(main, 0)
        selectTab(main, 4)
        // The signed-in section is hidden for a guest, and the tab starts LoginActivity again.
        assertEquals(View.GONE, main.findViewById<View>(R.id.rl_me_fragment_me).visibility)
        follow<LoginActivity>(main)
    }
}
