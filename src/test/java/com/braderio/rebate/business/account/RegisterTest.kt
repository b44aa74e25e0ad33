package com.braderio.rebate.business.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegisterTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13912345678"

    @Test
    fun registersQuicklyUnderTheInviterOfTheCode() {
        // The search_str extra carries the inviter code, which the screen looks up on opening;
        // RB10002 names 小明.
        val register = launch(Intent(app, QuickRegisterActivity::class.java).putExtra("search_str", "RB10002")) as QuickRegisterActivity
        idleUntil { register.text(R.id.tv_name_activity_quick_register) == "小明" }
        register.typeSmsCode(backend, phone, R.id.et_phone_activity_quick_register, R.id.btn_send_code_activity_quick_register, R.id.et_code_activity_quick_register)
        register.click(R.id.btn_login_activity_quick_register)
        idleUntil { register.isFinishing }
        // The new user is stored under inviter id 1002, the id of code RB10002.
        assertEquals("1002", backend.user(phone).get("referees").asString)
        assertEquals(app.getString(R.string.label_register_success), toast())
    }

    @Test
    fun anInviterLookupAnsweredAfterTheCodeWasTypedOnShowsNoInviter() {
        val bind = launch(Intent(app, BindPhoneActivity::class.java)) as BindPhoneActivity
        val register = launch(Intent(app, QuickRegisterActivity::class.java).putExtra("search_str", "RB10001")) as QuickRegisterActivity
        idleUntil { register.text(R.id.tv_name_activity_quick_register) == "小红" }
        // Without this, the lookups would run on io threads and could answer before the eighth
        // character is typed.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // the lookups at 7 characters have their answers queued
        try {
            register.type(R.id.et_invite_activity_quick_register, "RB10002")
            // An eighth character means the field no longer holds the looked-up code when the
            // RB10002 answer arrives.
            register.type(R.id.et_invite_activity_quick_register, "RB100021")
            bind.type(R.id.et_invite_activity_bind_phone, "RB10002")
            bind.type(R.id.et_invite_activity_bind_phone, "RB100021")
        } finally {
            // reset sits in finally, so the normal io scheduler comes back even if typing throws.
            RxJavaPlugins.reset()
        }
        // Only now do the queued answers reach the screens, and both screens must keep the inviter
        // row hidden.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, register.findViewById<View>(R.id.rl_user_activity_quick_register).visibility)
        assertEquals(View.GONE, bind.findViewById<View>(R.id.rl_user_activity_bind_phone).visibility)
    }

    /** A PNG in the cache holding text as a QR code. */
    private fun qrImage(text: String): Uri {
        // The matrix is 240 by 240, and get(x, y) is true for a dark pixel.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        val file = File(app.cacheDir, "qr.png")
        // Quality 100 has no effect, since PNG is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun theQrScreenReadsAnInviteCodeFromAGalleryImageAndFillsItIn() {
        // Granting the camera and storage permissions first lets the QR screen and the gallery
        // pick proceed without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val bind = launch(Intent(app, BindPhoneActivity::class.java)) as BindPhoneActivity
        bind.click(R.id.iv_scan_activity_bind_phone)
        val qr = follow<QrActivity>(bind)
        qr.click(R.id.ll_scan_activity_qr)
        // The gallery pick is started for a result, so it is read from the for-result queue
        // instead of being followed.
        val pick = shadowOf(qr).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        // The picked image goes back as the pick's result, and the QR screen decodes it and sets
        // its own result, checked next.
        shadowOf(qr).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(qrImage("https://www.shop.example/register?inviteCode=RB10001")))
        assertEquals(1, shadowOf(qr).resultIntent.getIntExtra("result_type", 0))
        // The QR screen's result is handed to the binding screen by hand, as if the QR screen had
        // finished.
        shadowOf(bind).receiveResult(Intent(bind, QrActivity::class.java), shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        // The invite code is the inviteCode parameter of the decoded link.
        assertEquals("RB10001", bind.text(R.id.et_invite_activity_bind_phone))
        // Filling the field starts the inviter lookup, as typing does.
        idleUntil { bind.findViewById<View>(R.id.rl_user_activity_bind_phone).visibility == View.VISIBLE }
        assertEquals("小红", bind.text(R.id.tv_name_activity_bind_phone))
    }
}
