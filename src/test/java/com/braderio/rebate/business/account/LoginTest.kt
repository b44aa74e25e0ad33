package com.braderio.rebate.business.account

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import com.braderio.rebate.util.UserZone
import com.braderio.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Eleven digits starting with 139, so it passes the mobile check; the malformed case below
     * types its first ten digits.
     */
    private val phone = "13912345678"

    private fun openLogin() = launch(Intent(app, LoginActivity::class.java)) as LoginActivity

    @Test
    fun logsInByPhoneWithTheSmsCodeAfterA60sCountdownStarts() {
        val login = openLogin()
        login.typeSmsCode(backend, phone, R.id.et_phone_activity_login, R.id.btn_send_code_activity_login, R.id.et_code_activity_login)
        // Until the countdown starts, the button keeps its get-code label, so waiting for that
        // label to change keeps the assertions from running too early.
        idleUntil { login.text(R.id.btn_send_code_activity_login) != app.getString(R.string.label_get_code) } // the first tick comes from the timer's thread
        assertEquals("60秒后重新获取", login.text(R.id.btn_send_code_activity_login))
        assertFalse(login.findViewById<View>(R.id.btn_send_code_activity_login).isEnabled)

        login.click(R.id.btn_login_activity_login)
        // Waiting for the screen to finish lets the login answer reach the main looper before the
        // saved phone and the result code are checked.
        idleUntil { login.isFinishing }
        assertEquals(phone, UserZone.getPhone(app))
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(1, backend.user(phone).get("loginNum").asInt)
    }

    @Test
    fun refusesAnEmptyOrMalformedPhoneAnEmptyCodeAndShowsTheServersMessageForAWrongCode() {
        val login = openLogin()
        // No phone has been typed, so the empty-phone toast comes first, before any request.
        login.click(R.id.btn_send_code_activity_login)
        assertEquals(app.getString(R.string.phone_must_not_empty), toast())
        // Ten digits, one short of a mobile number.
        login.type(R.id.et_phone_activity_login, "1391234567")
        login.click(R.id.btn_send_code_activity_login)
        assertEquals(app.getString(R.string.phone_number_error), toast())
        login.type(R.id.et_phone_activity_login, phone)
        // A valid phone with no code stops at the code check.
        login.click(R.id.btn_login_activity_login)
        assertEquals(app.getString(R.string.code_must_not_be_empty), toast())

        login.type(R.id.et_code_activity_login, "123456")
        login.click(R.id.btn_login_activity_login)
        idleUntil { toast() == "验证码错误" }
        assertFalse(UserZone.isLogin(app))
    }

    @Test
    fun aWechatAccountWithoutAPhoneBindsOneThenLogsInByWechatAlone() {
        // Installing a package under the WeChat package name makes the app see WeChat as present,
        // so the WeChat button proceeds.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val login = openLogin()
        login.click(R.id.btn_wechat_activity_login)
        // Waits until the screen starts another activity, which for an account with no phone is
        // the binding screen.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val bind = follow<BindPhoneActivity>(login)
        assertEquals("openid-tester", bind.intent.getStringExtra("wx_id"))

        bind.typeSmsCode(backend, phone, R.id.et_phone_activity_bind_phone, R.id.btn_send_code_activity_bind_phone, R.id.et_code_activity_bind_phone)
        bind.click(R.id.btn_login_activity_bind_phone)
        idleUntil { bind.isFinishing }
        assertEquals("openid-tester", backend.user(phone).get("openId").asString)
        assertEquals(phone, UserZone.getPhone(app))

        UserZone.deleteUser(app)
        val again = openLogin()
        again.click(R.id.btn_wechat_activity_login)
        idleUntil { again.isFinishing }
        assertEquals(phone, UserZone.getPhone(app))
    }

    @Test
    fun onTheSpecialChannelBindingNeedsAnInviterThatIsLookedUp() {
        // With this flag set, binding requires an inviter code.
        Prefs.putBoolean(app, "sp_special_channel", true)
        val bind = launch(Intent(app, BindPhoneActivity::class.java).putExtra("wx_id", "openid-new")) as BindPhoneActivity
        bind.typeSmsCode(backend, phone, R.id.et_phone_activity_bind_phone, R.id.btn_send_code_activity_bind_phone, R.id.et_code_activity_bind_phone)
        bind.click(R.id.btn_login_activity_bind_phone)
        assertEquals(app.getString(R.string.invite_must_not_be_empty), toast())

        bind.type(R.id.et_invite_activity_bind_phone, "RB10001")
        idleUntil { bind.findViewById<View>(R.id.rl_user_activity_bind_phone).visibility == View.VISIBLE }
        assertEquals("小红", bind.text(R.id.tv_name_activity_bind_phone))
        bind.click(R.id.btn_login_activity_bind_phone)
        idleUntil { bind.isFinishing }
        // The new user's referees field holds the inviter's id, 1001 for code RB10001.
        assertEquals("1001", backend.user(phone).get("referees").asString)
    }
}
