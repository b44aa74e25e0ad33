/*
 * Robolectric tests for SettingActivity and the screens it opens: head image, nickname, sex,
 * payment-account and phone binding, third-party bindings, cache, notification switches and
 * logout. Before each test a user is signed in on the fake server and the settings screen is
 * launched. The tests then act through taps and faked activity results, and check both the server
 * record and the locally stored user. Dialog helpers tap a button and idle the main looper so the
 * posted work runs before the next step.
 */
package com.braderio.rebate.business.settings

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.account.click
import com.braderio.rebate.business.account.signIn
import com.braderio.rebate.business.account.text
import com.braderio.rebate.business.account.toast
import com.braderio.rebate.business.account.type
import com.braderio.rebate.business.account.typeSmsCode
import com.braderio.rebate.business.account.user
import com.braderio.rebate.business.widget.ChangeHeadDialog
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import com.braderio.rebate.util.UserZone
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13800000001"
    /**
     * Set in openSettings before each test.
     */
    private lateinit var setting: SettingActivity

    @Before
    fun openSettings() {
        backend.signIn(phone)
        setting = launch(Intent(app, SettingActivity::class.java)) as SettingActivity
    }

    /** Taps a button of the dialog fragment on show. */
    private fun tapInDialog(id: Int) {
        // The last DialogFragment is the one shown most recently.
        setting.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().view!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Confirms the CommonDialog on show. */
    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_common_dialog).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun changesTheHeadImageFromTheGalleryTheNicknameAndTheSex() {
        // With these granted, the head change goes to the picker without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setting.click(R.id.iv_head_activity_setting)
        tapInDialog(R.id.btn_pic_view_head)
        val pick = shadowOf(setting).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(app.cacheDir, "picked.png")
        // A real 300×300 PNG, for the upload to read.
        picked.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returning the picked file starts a crop activity for that same Uri.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(setting).nextStartedActivityForResult
        assertEquals(Uri.fromFile(picked), crop.intent.data)
        // The test acts as the crop app, copying the image to the path it was asked to write.
        picked.copyTo(File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), true)
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, null)
        // The upload is done when the local user has a head image, and it must match the server's.
        idleUntil { UserZone.getUser(app)!!.headImg != null }
        assertEquals(UserZone.getUser(app)!!.headImg, backend.user(phone).get("headImg").asString)
        assertEquals(app.getString(R.string.modify_success), toast())

        setting.click(R.id.rl_name_activity_setting)
        val name = follow<ChangeNameActivity>(setting)
        name.type(R.id.et_name_activity_change_name, "红")
        val box = name.findViewById<EditText>(R.id.et_name_activity_change_name)
        box.text.append(" ") // typed key by key: the space stays when a word follows
        box.text.append("红")
        box.setSelection(1)
        box.text.insert(1, "小")
        assertEquals(2, box.selectionStart) // the cursor stays where the key went
        name.click(R.id.btn_save_activity_change_name)
        idleUntil { name.isFinishing }
        // Trace: "红", then "红 ", then "红 红"; inserting at index 1 gives "红小 红".
        assertEquals("红小 红", backend.user(phone).get("nick").asString)

        setting.click(R.id.rl_pre_activity_setting)
        tapInDialog(R.id.btn_female_view_pre)
        idleUntil { setting.text(R.id.tv_pre_activity_setting) == "女" } // shown once the reply is handled
        // Female is stored as 2 on the server.
        assertEquals(2, backend.user(phone).get("sex").asInt)
    }

    @Test
    fun aCropThatLeftNoImageEndsTheLoadingWithTheFailure() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setting.click(R.id.iv_head_activity_setting)
        tapInDialog(R.id.btn_pic_view_head)
        val pick = shadowOf(setting).nextStartedActivityForResult
        // The picked Uri points to a file this test never writes.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "picked.png"))))
        val crop = shadowOf(setting).nextStartedActivityForResult
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, null) // the crop app wrote nothing to its output
        assertEquals(app.getString(R.string.modify_failed), toast())
        // The failure toast shows, and no progress dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().none { it.isShowing })
    }

    @Test
    fun aRotationClosesTheChangeHeadDialogWhoseCallbackItCannotKeep() {
        // A separate controller is built so the activity can be recreated.
        val controller = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup()
        controller.get().click(R.id.iv_head_activity_setting)
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is ChangeHeadDialog })
        // After recreation no ChangeHeadDialog remains attached.
        assertTrue(controller.recreate().get().supportFragmentManager.fragments.none { it is ChangeHeadDialog })
    }

    @Test
    fun bindsAlipayWithAnSmsCodeAndChangesThePhoneAfterVerifyingTheOldOne() {
        setting.click(R.id.rl_ali_activity_setting)
        val ali = follow<BindAliActivity>(setting)
        ali.type(R.id.et_name_activity_ali, "李红")
        ali.type(R.id.et_num_activity_ali, "hong@example.com")
        // No phone field on this screen, so null; the code is sent for the signed-in phone.
        ali.typeSmsCode(backend, phone, null, R.id.btn_send_code_activity_ali, R.id.et_code_activity_ali)
        ali.click(R.id.btn_login_activity_ali)
        idleUntil { ali.isFinishing }
        assertEquals("hong@example.com", backend.user(phone).get("alipay").asString)

        setting.click(R.id.rl_mobile_activity_setting)
        val verify = follow<VerifyPhoneActivity>(setting)
        verify.typeSmsCode(backend, phone, null, R.id.btn_send_code_activity_verify_phone, R.id.et_code_activity_verify_phone)
        verify.click(R.id.btn_next_activity_verify_phone)
        // Verifying the old phone reveals the field for the new one.
        idleUntil { verify.findViewById<View>(R.id.et_phone_activity_verify_phone).visibility == View.VISIBLE }
        val newPhone = "13700000009"
        verify.typeSmsCode(backend, newPhone, R.id.et_phone_activity_verify_phone, R.id.btn_send_code_activity_verify_phone, R.id.et_code_activity_verify_phone)
        verify.click(R.id.btn_next_activity_verify_phone)
        idleUntil { verify.isFinishing }
        assertEquals(newPhone, UserZone.getPhone(app))
        // The server record now found under the new phone keeps the name set by the binding.
        assertEquals("李红", backend.user(newPhone).get("userName").asString)
    }

    @Test
    fun bindsAndUnbindsWechatAndTaobao() {
        // Registers an installed package with this name, so the binding that looks for it goes
        // ahead.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        setting.click(R.id.rl_wechat_activity_setting)
        idleUntil { setting.text(R.id.tv_wechat_activity_setting) == app.getString(R.string.label_bind) }
        assertEquals("openid-tester", backend.user(phone).get("openId").asString)
        setting.click(R.id.rl_wechat_activity_setting)
        confirm()
        // A second tap asks for confirmation, then removes the id from the server.
        idleUntil { !backend.user(phone).has("openId") }

        setting.click(R.id.rl_tao_activity_setting)
        // The second binding asks through a prompt dialog before it starts.
        tapInDialog(R.id.tv_confirm_view_prompt)
        idleUntil { setting.text(R.id.tv_tao_activity_setting) == app.getString(R.string.label_un_login_tao) }
        assertEquals("openid-tester", backend.user(phone).get("tbopenId").asString)
        setting.click(R.id.rl_tao_activity_setting)
        confirm()
        idleUntil { setting.text(R.id.tv_tao_activity_setting) == app.getString(R.string.label_login_tao) }
        assertFalse(backend.user(phone).has("tbopenId"))
    }

    @Test
    fun clearsTheCacheAndSavesNotificationSwitchesOnTheServer() {
        val cached = File(app.cacheDir, "cached.bin").apply { writeBytes(ByteArray(4096)) }
        setting.click(R.id.rl_clean_activity_setting)
        // Clearing deletes files in the cache directory, and the size label drops to zero.
        assertFalse(cached.exists())
        assertEquals("0.0KB", setting.text(R.id.tv_clean_activity_setting))

        // Each box set from a reload sends its value again; calls made in order keep a late reload from undoing the tap.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            setting.click(R.id.rl_msg_activity_setting)
            val notice = follow<NoticeActivity>(setting)
            // Wait until the box shows the server's state before tapping it.
            idleUntil { notice.findViewById<CheckBox>(R.id.cb_draw_activity_notice).isChecked }
            notice.click(R.id.cb_draw_activity_notice)
            idleUntil { !backend.user(phone).getAsJsonObject("notice").get("txtz").asBoolean }
            // Only the tapped switch changes; the other stays true.
            assertTrue(backend.user(phone).getAsJsonObject("notice").get("jsxx").asBoolean)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun logsOutToTheLoginScreenAndRefusesToChangeASetInviteCode() {
        // A user whose invite code is already set, so the code row refuses with a toast.
        backend.signIn("13800000002")
        setting.click(R.id.rl_code_activity_setting)
        assertEquals(app.getString(R.string.label_invite_modify_error), toast())

        setting.click(R.id.btn_out_activity_setting)
        confirm()
        idleUntil { setting.isFinishing }
        assertFalse(UserZone.isLogin(app))
        // Logout clears the local login and the server-side token, then opens the login screen.
        assertFalse(backend.user("13800000002").has("userToken"))
        follow<LoginActivity>(setting)
    }
}
