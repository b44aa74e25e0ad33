package com.braderio.rebate.business.msg

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.me.row
import com.braderio.rebate.business.me.rows
import com.braderio.rebate.business.me.signIn
import com.braderio.rebate.follow
import com.braderio.rebate.launch
import com.braderio.rebate.business.me.FeedbackActivity
import com.braderio.rebate.business.me.ShowImageActivity
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import com.braderio.rebate.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MsgJobsTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun categoriesShowTheirUnreadCountsAndReadingOneClearsItsMark() {
        signIn(backend)
        val controller = Robolectric.buildActivity(MsgActivity::class.java).setup()
        val categories = controller.get().findViewById<RecyclerView>(R.id.rv_activity_msg)
        idleUntil { categories.adapter!!.itemCount == 4 }
        assertEquals(listOf(listOf("系统通知", "1"), listOf("收益通知", "2"), listOf("提现通知", "1"), listOf("活动通知", "2")),
                categories.rows(R.id.tv_title_item_my_msg, R.id.tv_count_item_my_msg))

        categories.row(1).performClick()
        val detail = follow<MsgDetailActivity>(controller.get())
        val messages = detail.findViewById<RecyclerView>(R.id.rv_activity_msg)
        idleUntil { messages.adapter!!.itemCount == 2 }
        assertEquals("收益通知", detail.title)
        assertEquals(listOf(listOf("粉丝收益"), listOf("收益到账")), messages.rows(R.id.tv_title_item_msg))

        controller.pause().resume()
        idleUntil { categories.rows(R.id.tv_count_item_my_msg)[1] == listOf("") }

        categories.row(3).performClick()
        val notices = follow<ActiveMsgActivity>(controller.get()).findViewById<RecyclerView>(R.id.rv_activity_msg)
        idleUntil { notices.adapter!!.itemCount == 2 }
        assertEquals(listOf(listOf("邀请好友得红包"), listOf("618返利翻倍")), notices.rows(R.id.tv_title_item_coupon_msg))
    }

    @Test
    fun feedbackIsRefusedEmptyAndSentWithItsPickedImagesUploadedFirst() {
        signIn(backend)
        val app = RuntimeEnvironment.getApplication()
        val feedback = launch(Intent(app, FeedbackActivity::class.java))
        val images = feedback.findViewById<RecyclerView>(R.id.rv_image_activity_feedback)
        val send = feedback.findViewById<Button>(R.id.btn_login_activity_feedback)
        send.performClick()
        assertEquals(app.getString(R.string.label_please_input_feedback), ShadowToast.getTextOfLatestToast())

        repeat(2) { n ->
            images.row(n).performClick()
            val pick = shadowOf(feedback).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            val file = File(app.cacheDir, "shot$n.png")
            file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        assertEquals(3, images.adapter!!.itemCount)
        images.row(0).performClick()
        assertTrue(File(follow<ShowImageActivity>(feedback).intent.getStringExtra(ShowImageActivity.IMAGES)).exists())

        feedback.findViewById<EditText>(R.id.et_activity_feedback).setText("返利到账太慢")
        assertEquals("还可输入194字", feedback.findViewById<TextView>(R.id.tv_limit_activity_feedback).text.toString())
        send.performClick()
        idleUntil { feedback.isFinishing }
        val sent = backend.server.store.array("msg", "feedbacks")[0].asJsonObject
        assertEquals("返利到账太慢", sent.get("content").asString)
        assertEquals(2, sent.getAsJsonArray("images").count { it.asString.startsWith(backend.server.baseUrl() + "upload/") })
    }
}

