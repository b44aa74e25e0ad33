/*
 * Robolectric tests of app launch and MainActivity against the BackendRule server, whose "home"
 * and "main" store areas each test edits before startApp or launchApp. They cover the first-run
 * guide, the tabs built from server data with a bundled fallback, the update dialog and its
 * download, and the clipboard search and pop-up ad at start. They also cover the draggable
 * floating entry, the WeChat offer after a first login and its fate on recreation, and push
 * messages handled by DemoIntentService. Dialogs are fragments here, so shown<T>() serves both for
 * pages and pop-ups, and titles() reads the tab bar's labels.
 */
package com.braderio.rebate.business.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.broke.BrokeWebFragment
import com.braderio.rebate.business.category.CategoryFragment
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.business.detail.text
import com.braderio.rebate.business.draw.DrawActivity
import com.braderio.rebate.business.home.HomeTestFragment
import com.braderio.rebate.business.home.RegularActivity
import com.braderio.rebate.business.limit.LimitActivity
import com.braderio.rebate.business.search.SmartSearchActivity
import com.braderio.rebate.business.widget.AdDialog
import com.braderio.rebate.business.widget.UpdateDialog
import com.braderio.rebate.business.widget.WechatDialog
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.User
import com.braderio.rebate.follow
import com.braderio.rebate.followController
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import com.braderio.rebate.pauseAndResume
import com.braderio.rebate.runUntil
import com.braderio.rebate.launchApp
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.braderio.rebate.util.AppInfo
import com.braderio.rebate.util.UserZone
import com.braderio.util.Prefs
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.igexin.sdk.message.GTTransmitMessage
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads the store's current "home" area. Edits made before a launch
     * take effect in that launch.
     */
    private val home get() = backend.server.store.area("home")

    /**
     * Finds the first fragment of type T that is added and not hidden. A hidden tab page counts as
     * not shown.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(): T? =
            supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isAdded && !it.isHidden }

    /**
     * Each tab is a LinearLayout whose child 1 is its title; child 0 is the icon checked in
     * everyTabIconIsLoadedBeforeTheTabsAreBuilt.
     */
    private fun titles(main: MainActivity) = main.findViewById<ViewGroup>(R.id.tab_activity_main).let { tabs ->
        (0 until tabs.childCount).map { ((tabs.getChildAt(it) as LinearLayout).getChildAt(1) as TextView).text.toString() }
    }

    /** A signed-in user of the stand-in, on its first login when loginNum is 1. */
    private fun signIn(loginNum: Int): User {
        // The user gets a new store id and a token, so the server accepts its calls. Saving it
        // through UserZone makes the app see it as signed in, with loginNum deciding whether this
        // counts as a first login.
        val user = JsonObject().apply { addProperty("id", backend.server.store.newId()); addProperty("phone", "13900000009"); addProperty("loginNum", loginNum) }
        backend.server.store.users().add(user)
        backend.server.store.issueToken(user)
        return Gson().fromJson(user, User::class.java).also { UserZone.saveUser(app, it) }
    }

    @Test
    fun theFirstRunShowsTheGuideWhoseLastPageOpensMainAndALaterStartGoesStraightToMain() {
        val guide = launchApp()
        assertTrue(guide is GuideActivity)
        val pager = guide.findViewById<BGABanner>(R.id.banner_activity_guide).getChildAt(0) as ViewPager
        // The guide has four pages.
        assertEquals(4, pager.adapter!!.count)
        // Tapping any page but the last starts nothing.
        tapPage(pager, 2)
        assertTrue(startedIntents(guide).isEmpty())
        tapPage(pager, 3)
        // Tapping the last page, index 3, closes the guide and opens MainActivity.
        assertTrue(guide.isFinishing)

        val main = follow<MainActivity>(guide)
        idleUntil { titles(main).size == 5 }
        // The first run clears sp_first_run, so later launches skip the guide.
        assertFalse(Prefs.getBoolean(app, "sp_first_run", true))
        assertNull(main.shown<AdDialog>()) // no pop-up ad on the first run, though the server has one

        val later = launchApp()
        // On a later launch the guide finishes at once and forwards to MainActivity.
        assertTrue(later is GuideActivity && later.isFinishing)
        follow<MainActivity>(later)
    }

    private fun tapPage(pager: ViewPager, index: Int) {
        // Jumps without animation, then measures and lays out at 480 by 800 so the pages get real
        // positions. The page whose left edge equals the pager's scroll offset is the one on
        // screen. For example, with a 480 width, page 3 sits at 1440 when the pager is scrolled to
        // 1440.
        pager.setCurrentItem(index, false)
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 480, 800)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
    }

    @Test
    fun theTabsComeFromTheServerEachShowsItsFragmentAndTheIndexExtraPicksOne() {
        // Renaming the first server tab lets the titles prove that the tabs come from the server.
        home.getAsJsonArray("tabs")[0].asJsonObject.addProperty("title", "推荐")
        val main = startApp()
        assertEquals(listOf("推荐", "分类", "领券", "爆料", "我的"), titles(main))
        assertNotNull(main.shown<HomeTestFragment>())

        selectTab(main, 1)
        assertNotNull(main.shown<CategoryFragment>())
        // Switching tabs hides the home page rather than leaving both visible.
        assertNull(main.shown<HomeTestFragment>())
        selectTab(main, 4) // logged out: the me tab also opens the login screen
        assertTrue(startedIntents(main).any { it.component?.className == LoginActivity::class.java.name })

        // The index extra 3 selects the fourth tab, whose page is BrokeWebFragment.
        val third = launch(Intent(app, MainActivity::class.java).putExtra("index", 3)) as MainActivity
        idleUntil { third.shown<BrokeWebFragment>() != null }
    }

    @Test
    fun anEmptyOrFailedTabListFallsBackToTheBundledTabs() {
        // An empty server tab list falls back to the bundled titles, which start with "首页".
        home.add("tabs", JsonArray())
        assertEquals(listOf("首页", "分类", "领券", "爆料", "我的"), titles(startApp()))

        // With this endpoint failing, the screen must still build five tabs.
        backend.server.route("active/xiaomiRegulation.action") { throw IllegalStateException("down") }
        assertEquals(5, titles(startApp()).size)
    }

    @Test
    fun everyTabIconIsLoadedBeforeTheTabsAreBuilt() {
        home.getAsJsonArray("tabs").forEach {
            // Pointing every tab's on and off icons at the server makes the icons network loads.
            it.asJsonObject.addProperty("icon_img_on", backend.server.baseUrl() + "img.png")
            it.asJsonObject.addProperty("icon_img_off", backend.server.baseUrl() + "img.png")
        }
        val tabs = startApp().findViewById<ViewGroup>(R.id.tab_activity_main)
        (0 until tabs.childCount).forEach { assertNotNull(((tabs.getChildAt(it) as ViewGroup).getChildAt(0) as ImageView).drawable) }
    }

    @Test
    fun aNewerVersionOffersTheUpdateWhoseButtonDownloadsTheApkAnEqualOneNothing() {
        // An active, connected Wi-Fi network is set for the download step below.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false) // a static of Robolectric's that DownloadUtilsTest leaves set
        val same = startApp()
        // While the server's latest version matches the app, no update dialog appears.
        assertNull(same.shown<UpdateDialog>())

        // Raising the server's latest version to code 2, named "1.1.0", triggers the offer.
        backend.server.store.area("main").getAsJsonObject("latest").apply { addProperty("versionCode", 2); addProperty("versionName", "1.1.0") }
        val main = startApp()
        idleUntil { main.shown<UpdateDialog>() != null }
        val dialog = main.shown<UpdateDialog>()!!.view!!
        // The dialog shows "返利" followed by the versionName.
        assertEquals("返利1.1.0", dialog.findViewById<TextView>(R.id.tv_version_update_dialog).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm_update_dialog).performClick()

        // The apk is saved in the app's external Downloads folder, named after the process with
        // the version and ".apk" appended.
        val apk = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), AppInfo.getProcessName(main) + "1.1.0.apk")
        // 65536 is the size the test expects of the finished file.
        idleUntil { apk.length() == 65536L }
        idleUntil { main.shown<UpdateDialog>() == null }
        // Installs from unknown sources are not allowed here, so after the download the app opens
        // that system setting.
        assertTrue(startedIntents(main).any { it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES })
    }

    @Test
    fun copiedSearchTextOpensSmartSearchElseThePopUpAdRoutesThroughSkipTool() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Text that reads as a product search opens SmartSearchActivity at launch, and no pop-up
        // ad shows with it.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "夏季新款连衣裙女装显瘦"))
        val searching = startApp()
        assertTrue(startedIntents(searching).any { it.component?.className == SmartSearchActivity::class.java.name })
        assertNull(searching.shown<AdDialog>())

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "12345678901234")) // a number is no search
        // remove returns the ad's data so that it can be put back below.
        val ad = home.remove("topAds1")
        assertNull(startApp().shown<AdDialog>()) // "no ad" answers nothing, and nothing breaks

        home.add("topAds1", ad)
        val main = startApp()
        // With the ad restored, the dialog appears once the home data has loaded.
        idleUntil { main.shown<AdDialog>() != null }
        main.shown<AdDialog>()!!.view!!.findViewById<View>(R.id.iv_view_ad).performClick()
        val regular = startedIntents(main).last()
        assertEquals(RegularActivity::class.java.name, regular.component?.className)
        // The tap is routed to RegularActivity with the ad's target id "r_hot".
        assertEquals("r_hot", regular.getStringExtra("regular_id"))
    }

    @Test
    fun theFloatingEntryShowsOnTheNativeHomeMovesWhenDraggedAndRoutesThroughSkipTool() {
        val main = startApp()
        // Waits until the floating entry has been added to the window before looking it up.
        idleUntil { main.window.decorView.findViewById<View>(R.id.iv_float_item_float) != null }
        val entry = main.findViewById<View>(R.id.iv_float_item_float).parent as View
        selectTab(main, 1)
        // The entry hides on other tabs and shows again on the home tab.
        assertEquals(View.GONE, entry.visibility)
        selectTab(main, 0)
        assertEquals(View.VISIBLE, entry.visibility)

        val left = entry.left
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 600f, 0))
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200f, 600f, 0))
        // The finger moves from x 300 to x 200, and the entry's left edge moves by the same 100
        // pixels.
        assertEquals(left - 100, entry.left)

        entry.performClick()
        // A plain tap on the entry opens the flash-sale screen.
        assertEquals(LimitActivity::class.java.name, startedIntents(main).last().component?.className)
    }

    @Test
    fun afterAFirstLoginResumingShowsTheWechatOffer() {
        val main = startApp()
        // loginNum 1 marks this sign-in as a first login.
        signIn(loginNum = 1)
        EventBus.getDefault().post(FirstLogin()) // as the login screen does after a first login
        // Pausing and resuming is what brings up the offer once the event has been posted.
        pauseAndResume(main)
        runUntil { main.shown<WechatDialog>() != null }
        main.shown<WechatDialog>()!!.view!!.findViewById<View>(R.id.iv_view_wechat_ad).performClick()

        assertEquals("rebate_kefu", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())
        assertEquals("weixin://", startedIntents(main).last().dataString)
    }

    @Test
    fun aRotationClosesTheWechatOfferWhoseCallbackItCannotKeep() {
        // With the first run already done, launchApp goes straight through to MainActivity.
        // followController keeps the controller so the activity can be recreated.
        Prefs.putBoolean(app, "sp_first_run", false)
        val controller = followController<MainActivity>(launchApp())
        idleUntil { controller.get().findViewById<ViewGroup>(R.id.tab_activity_main).childCount > 0 }
        signIn(loginNum = 1)
        EventBus.getDefault().post(FirstLogin())
        pauseAndResume(controller.get())
        runUntil { controller.get().shown<WechatDialog>() != null }

        // recreate() stands for a rotation. The new activity must not restore the WeChat dialog.
        val main = controller.recreate().get()
        runUntil { main.findViewById<ViewGroup>(R.id.tab_activity_main).childCount > 0 }
        assertNull(main.shown<WechatDialog>())
    }

    @Test
    fun aPushedMessageOpensItsScreenInANewTask() {
        val main = startApp()
        val service = Robolectric.setupService(DemoIntentService::class.java)
        // Feeds JSON to the service as a transmitted push message, the call a real push would
        // make.
        val push = { json: String -> service.onReceiveMessageData(service, GTTransmitMessage(json.toByteArray())) }
        // Type "6" with a dataId opens that good's DetailActivity, whose name then loads from the
        // server.
        push("""{"type": "6", "dataId": "6000001"}""")
        val detail = follow<DetailActivity>(main)
        idleUntil { text(detail, R.id.tv_name_activity_detail).endsWith("新款连衣裙") }

        push("""{"type": "3"}""")
        val draw = startedIntents(main).single()
        assertEquals(DrawActivity::class.java.name, draw.component?.className)
        // Type "3" opens DrawActivity. The flag is needed because an activity started from a
        // service context must start in a new task.
        assertTrue(draw.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
