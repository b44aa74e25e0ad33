/*
 * Covers the message centre, feedback, announcements, the about screen with its update flow and
 * the share-code page, each driven through its activities under Robolectric with a fresh fake
 * backend. Every test signs the seeded user in first; the private meTab and open helpers start the
 * app on the Me tab and tap an entry of its second menu, then follow the activity that tap
 * started. Seeded data is changed in the backend store before the screen that reads it opens, and
 * feedback images are fed in by answering the gallery pick intent with a real PNG in the cache
 * directory. Rotation tests rebuild an activity through its controller and check that it neither
 * loses its work nor doubles its fragments.
 */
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
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.view.View
import com.braderio.rebate.business.account.type
import com.braderio.rebate.business.announce.AnnouncementFragment
import com.braderio.rebate.followController
import com.braderio.rebate.server.AccountApi
import com.braderio.rebate.util.AppInfo
import java.io.IOException
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import com.braderio.rebate.business.account.click
import com.braderio.rebate.business.account.text
import com.braderio.rebate.business.account.toast
import com.braderio.rebate.business.announce.AnnouncementActivity
import com.braderio.rebate.business.me.AboutActivity
import com.braderio.rebate.business.me.MeViewModel
import com.braderio.rebate.business.me.ShareCodeActivity
import com.braderio.rebate.business.main.MainActivity
import com.braderio.rebate.business.widget.ShareDialog
import com.braderio.rebate.business.widget.UpdateDialog
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import android.arch.lifecycle.ViewModelProviders

@RunWith(RobolectricTestRunner::class)
class MsgJobsTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun categoriesShowTheirUnreadCountsAndReadingOneClearsItsMark() {
        signIn(backend)
        // setup runs the activity through create, start and resume, and the controller is kept so
        // the test can pause and resume it later.
        val controller = Robolectric.buildActivity(MsgActivity::class.java).setup()
        val categories = controller.get().findViewById<RecyclerView>(R.id.rv_activity_msg)
        idleUntil { categories.adapter!!.itemCount == 4 }
        // Four categories with their unread counts; a category without unread messages hides its
        // count view, which rows reads as "".
        assertEquals(listOf(listOf("系统通知", "1"), listOf("收益通知", "2"), listOf("提现通知", "1"), listOf("活动通知", "2")),
                categories.rows(R.id.tv_title_item_my_msg, R.id.tv_count_item_my_msg))

        categories.row(1).performClick()
        val detail = follow<MsgDetailActivity>(controller.get())
        val messages = detail.findViewById<RecyclerView>(R.id.rv_activity_msg)
        idleUntil { messages.adapter!!.itemCount == 2 }
        // The detail screen takes the tapped category's name as its title.
        assertEquals("收益通知", detail.title)
        assertEquals(listOf(listOf("粉丝收益"), listOf("收益到账")), messages.rows(R.id.tv_title_item_msg))

        // The counts are expected to refresh on resume, so category 1, just read, then shows no
        // count.
        controller.pause().resume()
        idleUntil { categories.rows(R.id.tv_count_item_my_msg)[1] == listOf("") }

        // Row 3 is the activity category, which opens its own screen whose entries start a web
        // page with their web_url.
        categories.row(3).performClick()
        val notices = follow<ActiveMsgActivity>(controller.get()).findViewById<RecyclerView>(R.id.rv_activity_msg)
        idleUntil { notices.adapter!!.itemCount == 2 }
        assertEquals(listOf(listOf("邀请好友得红包"), listOf("618返利翻倍")), notices.rows(R.id.tv_title_item_coupon_msg))
        notices.row(0).performClick()
        assertEquals("https://www.app.example/activity/invite", startedIntents(controller.get()).single().getStringExtra("web_url"))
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

        // Two picked images plus the add entry make 3 items.
        repeat(2) { n -> pickImage(feedback, n) }
        assertEquals(3, images.adapter!!.itemCount)
        images.row(0).performClick()
        // Tapping a picked image passes its file path to the viewer, and that file exists.
        assertTrue(File(follow<ShowImageActivity>(feedback).intent.getStringExtra(ShowImageActivity.IMAGES)).exists())

        feedback.findViewById<EditText>(R.id.et_activity_feedback).setText("返利到账太慢")
        // Six typed characters against a limit of 200 leave 194.
        assertEquals("还可输入194字", feedback.findViewById<TextView>(R.id.tv_limit_activity_feedback).text.toString())
        send.performClick()
        idleUntil { feedback.isFinishing }
        val sent = backend.server.store.array("msg", "feedbacks")[0].asJsonObject
        assertEquals("返利到账太慢", sent.get("content").asString)
        // Both images were uploaded before sending, so their stored URLs start with the backend's
        // upload path.
        assertEquals(2, sent.getAsJsonArray("images").count { it.asString.startsWith(backend.server.baseUrl() + "upload/") })
    }

    /** Taps the list's "add image" entry at n and picks a new picture file in the gallery. */
    private fun pickImage(feedback: Activity, n: Int) {
        // After n picked images the add entry sits at index n, so tapping row n opens the gallery.
        feedback.findViewById<RecyclerView>(R.id.rv_image_activity_feedback).row(n).performClick()
        val pick = shadowOf(feedback).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val file = File(feedback.cacheDir, "shot$n.png")
        // A real 20×20 PNG is written so that the app reads back an existing image file.
        file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the result to the activity as if the gallery had returned the file's URI.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun feedbackWhoseImageUploadFailedIsSentWithTheImageOnTheNextTry() {
        signIn(backend)
        var down = true
        // While down is true every upload request fails with an IOException; afterwards the
        // regular upload handler answers.
        backend.server.route("user/uploadUserHeadImg.action") { if (down) throw IOException("down") else AccountApi.uploadImage(it) }
        val feedback = launch(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java))
        pickImage(feedback, 0)
        feedback.type(R.id.et_activity_feedback, "图片没传上")
        feedback.click(R.id.btn_login_activity_feedback)
        // The failed attempt ends when its progress dialog closes, and only then is the upload let
        // through.
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        down = false
        feedback.click(R.id.btn_login_activity_feedback)
        idleUntil { feedback.isFinishing }
        // The stored feedback holds exactly the one image, uploaded on the retry.
        assertEquals(1, backend.server.store.array("msg", "feedbacks")[0].asJsonObject.getAsJsonArray("images").size())
    }

    /** The app started with the seeded user signed in, on its Me tab. */
    private fun meTab(): MainActivity {
        signIn(backend)
        // Tab 4 is the Me tab; unlike the package's meTab, this one does not wait for the profile
        // to load.
        return startApp().also { selectTab(it, 4) }
    }

    /** Taps the entry at index of the Me tab's second menu (4 announcements, 6 about). */
    private inline fun <reified T : Activity> open(main: MainActivity, index: Int): T {
        // The tap starts the entry's activity, which follow returns as T.
        main.findViewById<RecyclerView>(R.id.rv_other_fragment_me).row(index).performClick()
        return follow(main)
    }

    @Test
    fun announcementsComePagedNewestFirstAndATapOpensItsPage() {
        val seeded = backend.server.store.array("msg", "announcements")
        // Twenty announcements, each one day later than the previous, join the seeded ones; page
        // one holds the two seeded ones and the 18 newest added, and load more brings the two
        // oldest, 公告1 then 公告0.
        repeat(20) { seeded.add(JsonObject().apply { addProperty("title", "公告$it"); addProperty("createTime", "2023-01-%02d".format(it + 1)) }) }
        val announcements = open<AnnouncementActivity>(meTab(), 4)
        val list = announcements.findViewById<RecyclerView>(R.id.rv_fragment_common)
        idleUntil { list.adapter!!.itemCount == 20 }
        announcements.findViewById<SmartRefreshLayout>(R.id.sm_fragment_common).autoLoadMore()
        idleUntil { list.adapter!!.itemCount == 22 }
        list.scrollToPosition(21)
        assertEquals(listOf("公告1", "公告0"), (20..21).map { list.row(it).findViewById<TextView>(R.id.tv_title_item_announcement).text.toString() })

        list.scrollToPosition(0)
        // Row 0 is a seeded announcement, and tapping it starts a web page with its title and URL.
        list.row(0).performClick()
        val page = startedIntents(announcements).single()
        assertEquals(listOf("端午节客服时间调整", "https://www.app.example/notice/2.html"), listOf(page.getStringExtra("title_txt"), page.getStringExtra("web_url")))
    }

    @Test
    fun aRotatedAnnouncementsScreenShowsOneList() {
        val main = meTab()
        main.findViewById<RecyclerView>(R.id.rv_other_fragment_me).row(4).performClick()
        val announcements = followController<AnnouncementActivity>(main).recreate().get()
        // A second AnnouncementFragment would mean the fragment was added again on top of the one
        // restored by the recreation.
        assertEquals(1, announcements.supportFragmentManager.fragments.count { it is AnnouncementFragment })
    }

    @Test
    fun aboutShowsTheVersionSaysItIsTheNewestOrOffersTheNewerOneAndOpensTermsAndPrivacy() {
        val main = meTab()
        var about = open<AboutActivity>(main, 6)
        // The installed version 1.0.0 matches the seeded latest, so the screen reports it is the
        // newest and tapping update only toasts.
        assertEquals("当前版本 1.0.0", about.text(R.id.tv_current_version_activity_about))
        idleUntil { about.text(R.id.tv_version_activity_about) == "已是最新版本" }
        about.click(R.id.rl_update_activity_about)
        assertEquals("已是最新版本", toast())
        about.click(R.id.tv_service_activity_about)
        assertEquals("https://www.app.example/xieyi/agreement.html", startedIntents(about).single().getStringExtra("web_url"))
        about.click(R.id.tv_policy_activity_about)
        assertEquals("https://www.app.example/xieyi/policy.html", startedIntents(about).single().getStringExtra("web_url"))

        // Raising the latest version to code 2 and name 1.1.0 makes a newly opened about screen
        // offer the update, and tapping it shows UpdateDialog.
        backend.server.store.area("main").getAsJsonObject("latest").apply { addProperty("versionCode", 2); addProperty("versionName", "1.1.0") }
        about = open(main, 6)
        idleUntil { about.text(R.id.tv_version_activity_about) == "发现新版本 1.1.0" }
        about.click(R.id.rl_update_activity_about)
        assertTrue(about.supportFragmentManager.fragments.any { it is UpdateDialog })
    }

    @Test
    fun anUpdateOfferedBeforeARotationStillDownloads() {
        val app = RuntimeEnvironment.getApplication()
        // The app sees a connected Wi-Fi network when the download begins.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false) // a static of Robolectric's that DownloadUtilsTest leaves set
        backend.server.store.area("main").getAsJsonObject("latest").apply { addProperty("versionCode", 2); addProperty("versionName", "1.1.0") }
        val main = meTab()
        main.findViewById<RecyclerView>(R.id.rv_other_fragment_me).row(6).performClick()
        val controller = followController<AboutActivity>(main)
        idleUntil { controller.get().text(R.id.tv_version_activity_about) == "发现新版本 1.1.0" }
        // The update is offered once before the rotation; after recreate the screen loads the
        // version again and the update is tapped again.
        controller.get().click(R.id.rl_update_activity_about)

        val about = controller.recreate().get()
        idleUntil { about.text(R.id.tv_version_activity_about) == "发现新版本 1.1.0" }
        about.click(R.id.rl_update_activity_about)
        // Confirms each UpdateDialog present, whether restored by the recreation or newly opened,
        // so the download starts either way.
        about.supportFragmentManager.fragments.filterIsInstance<UpdateDialog>().forEach { it.view!!.findViewById<View>(R.id.tv_confirm_update_dialog).performClick() }
        val apk = File(about.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), AppInfo.getProcessName(about) + "1.1.0.apk")
        // The APK is named from the process name plus the version and must reach 65536 bytes.
        idleUntil { apk.length() == 65536L }
    }

    @Test
    fun theShareCodePageOffersThePosterAndCopiesTheInviteTextWithTheUsersCode() {
        meTab() // nothing in the app opens this page: it is started as its class
        val share = launch(Intent(RuntimeEnvironment.getApplication(), ShareCodeActivity::class.java)) as ShareCodeActivity
        // Waits until the page's MeViewModel has loaded a banner image before the poster button is
        // tapped.
        idleUntil { ViewModelProviders.of(share).get(MeViewModel::class.java).bannerImg.isNotEmpty() }
        share.click(R.id.btn_poster_activity_share_code)
        assertTrue(share.supportFragmentManager.fragments.any { it is ShareDialog })
        share.click(R.id.btn_code_activity_share_code)
        val clipboard = share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text joins the download address with the seeded user's invite code.
        assertEquals("https://www.app.example/download 注册时填写我的邀请码：RB10001", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
