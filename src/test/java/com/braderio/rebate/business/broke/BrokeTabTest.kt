package com.braderio.rebate.business.broke

import android.app.ProgressDialog
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.main.MainActivity
import com.braderio.rebate.entity.FakeFresh
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.User
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.pauseAndResume
import com.braderio.rebate.runUntil
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.braderio.rebate.util.UserZone
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class BrokeTabTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun signIn(loginNum: Int): String {
        // The user holds only an id and loginNum. It is added to the store and given a token, and
        // that token is what the page addresses must carry.
        val user = JsonObject().apply { addProperty("id", backend.server.store.newId()); addProperty("loginNum", loginNum) }
        backend.server.store.users().add(user)
        val token = backend.server.store.issueToken(user)
        UserZone.saveUser(app, Gson().fromJson(user, User::class.java))
        return token
    }

    private fun brokeTab(): BrokeWebFragment {
        val main = startApp()
        selectTab(main, 3)
        // single fails the test unless exactly one BrokeWebFragment is attached.
        val broke = main.supportFragmentManager.fragments.filterIsInstance<BrokeWebFragment>().single()
        // Waiting for the adapter lets the tab list answer arrive before the pager is read.
        idleUntil { broke.view!!.findViewById<ViewPager>(R.id.vp_fragment_broke_web).adapter != null }
        return broke
    }

    @Test
    fun theDealsTabShowsTheServersTabsEachItsPageWithTheUsersTokenAndThePageTurnsTabs() {
        val token = signIn(loginNum = 3)
        val stdout = System.out
        // Stdout is captured only while the tab loads and is restored in finally even if loading
        // fails.
        val log = ByteArrayOutputStream().also { System.setOut(PrintStream(it, true)) }
        val broke = try { brokeTab() } finally { System.setOut(stdout) }
        assertFalse(log.toString(), log.toString().contains(token)) // the pages' addresses go to the log without the token
        val titles = broke.view!!.findViewById<ViewGroup>(R.id.dynamic_fragment_broke_web).getChildAt(0) as ViewGroup
        assertEquals(3, titles.childCount)
        val pager = broke.view!!.findViewById<ViewPager>(R.id.vp_fragment_broke_web)
        val pages = { broke.childFragmentManager.fragments.filterIsInstance<WebFragment>() }
        // Pages are created as the pager lays them out, so the looper's clock runs until all three
        // exist.
        runUntil { pages().size == 3 }
        val urls = pages().map { shadowOf(it.view!!.findViewById<WebView>(R.id.web_fragment_web)).lastLoadedUrl }
        // Every address has the list path with a type parameter and the user's token.
        assertTrue(urls.toString(), urls.all { it.startsWith("https://www.app-host.example/baoliao/#/list?type=") && it.contains("userToken=$token") })
        // Each page must refuse mixed content, so no http resource loads inside an https page.
        assertTrue(pages().all { it.view!!.findViewById<WebView>(R.id.web_fragment_web).settings.mixedContentMode == WebSettings.MIXED_CONTENT_NEVER_ALLOW })

        // ss is the name the page's JavaScript interface is registered under. checkTab is called
        // by reflection, as a page script would, with JSON naming index 2.
        val page = shadowOf(pages()[0].view!!.findViewById<WebView>(R.id.web_fragment_web)).getJavascriptInterface("ss")
        page.javaClass.getMethod("checkTab", String::class.java).apply { isAccessible = true }.invoke(page, "{\"Index\":2}")
        // Waiting instead of asserting at once lets the switch run if the call hands it to the
        // main looper.
        idleUntil { pager.currentItem == 2 }
    }

    @Test
    fun tabsReloadedAfterARefreshTurnToAPageTheFirstListHadNot() {
        val broke = brokeTab()
        val tabs = backend.server.store.array("broke", "tabs")
        tabs.add(tabs[0].deepCopy())
        // The test posts the refresh event and then pauses and resumes the activity before
        // expecting the reloaded list.
        EventBus.getDefault().post(FakeFresh())
        pauseAndResume(broke.activity!!)
        val pager = broke.view!!.findViewById<ViewPager>(R.id.vp_fragment_broke_web)
        idleUntil { pager.adapter!!.count == 4 }
        // Index 3 exists only in the reloaded list, so reading 3 back shows the adapter reports
        // four pages.
        pager.currentItem = 3
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun anEmptyTabListLeavesTheTabEmptyAndDismissesTheLoading() {
        backend.server.store.area("broke").add("tabs", JsonArray())
        val broke = brokeTab()
        // With no tabs the adapter is still set, with zero pages, which also ends brokeTab's wait.
        assertEquals(0, broke.view!!.findViewById<ViewPager>(R.id.vp_fragment_broke_web).adapter!!.count)
        // getShownDialogs keeps every dialog shown so far, so each ProgressDialog among them is
        // checked to be no longer showing.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().none { it.isShowing }) // the loading ends
    }

    @Test
    fun aWebPageShowsItsTitleAndTheAddressWithTheUsersTokenAndBackLeaves() {
        backend.server.store.area("home").getAsJsonObject("firstLogin").apply {
            addProperty("firstLoginJumpType", 1)
            addProperty("firstLoginUrlTitle", "新人福利")
            addProperty("firstLoginJumpUrl", "https://www.app-host.example/activity/#/newPrize")
        }
        val main = startApp()
        // The user is signed in after startApp with loginNum 1, and then the FirstLogin event and
        // a resume follow.
        val token = signIn(loginNum = 1)
        EventBus.getDefault().post(FirstLogin())
        pauseAndResume(main)
        // Waits until MainActivity starts another activity, which follow launches as
        // CommonWebActivity.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }

        val web = follow<CommonWebActivity>(main)
        assertEquals("新人福利", web.findViewById<CommonTitleBar>(R.id.title_activity_title_bar).centerTextView.text.toString())
        // The web fragment's view appears after the activity is set up, so the WebView is read
        // only once it exists.
        idleUntil { web.supportFragmentManager.fragments.any { it.view != null } }
        val url = shadowOf(web.findViewById<WebView>(R.id.web_fragment_web)).lastLoadedUrl
        // The token goes into a query after the page's "#/newPrize" path, so the address continues
        // with "?".
        assertTrue(url, url.startsWith("https://www.app-host.example/activity/#/newPrize?") && url.contains("userToken=$token"))
        // The title bar's left button closes the screen.
        web.findViewById<CommonTitleBar>(R.id.title_activity_title_bar).leftImageButton.performClick()
        assertTrue(web.isFinishing)
    }
}
