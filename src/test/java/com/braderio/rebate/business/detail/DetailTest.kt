/*
 * Holds the detail-screen tests and the helpers that the other test classes import: signIn, text,
 * pictures, find and settle. detail() reaches DetailActivity the way a user does, by searching
 * from the coupon tab and tapping the one result. shown() then waits until the good has loaded or
 * a toast has reported a failure. The tests cover the good's fields, collecting, the photo pager,
 * buying, the share poster, and that the screen's timers end when it closes. They steer the
 * backend by editing its store or rerouting one action.
 */
package com.braderio.rebate.business.detail

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.test.platform.app.InstrumentationRegistry
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.home.HomeTestFragment
import com.braderio.rebate.business.home.HomeViewModel
import com.braderio.rebate.business.search.SearchActivity
import com.braderio.rebate.business.search.SearchDetailActivity
import com.braderio.rebate.business.widget.PromptDialog
import com.braderio.rebate.business.widget.ShareDialog
import com.braderio.rebate.database.DbHelper
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.User
import com.braderio.rebate.server.Store
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.braderio.rebate.util.UserZone
import com.google.gson.JsonObject
import com.umeng.socialize.ShareAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.time.Duration

/** Signs a new user in: the backend knows the token and the app keeps it. */
fun signIn(backend: BackendRule) {
    val user = JsonObject().apply {
        addProperty("id", backend.server.store.newId())
        addProperty("phone", "13800001234")
        // The token is built from the id, so an id of 7 gives "token7", and the server's user
        // record holds it.
        addProperty("userToken", "token" + get("id").asString)
    }
    backend.server.store.users().add(user)
    // The app keeps the same token and phone as the server record, so both sides agree on who is
    // signed in.
    UserZone.saveUser(RuntimeEnvironment.getApplication(), User().apply { userToken = user.get("userToken").asString; phone = "13800001234" })
}

/**
 * The findViewById result is used without a check, so an id missing from the screen ends in a
 * NullPointerException.
 */
fun text(activity: android.app.Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

/** The Pictures folder that saved images go to, made empty. */
fun pictures() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { deleteRecursively(); mkdirs() }

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    /** From the app's start: the coupon tab's search for 新款连衣裙 (good 6000001), its one result tapped. */
    private fun detail(): DetailActivity {
        val main = startApp()
        selectTab(main, 2)
        main.findViewById<View>(R.id.tv_search_fragment_search).performClick()
        val search = follow<SearchActivity>(main)
        search.findViewById<EditText>(R.id.et_search_activity_search).setText("新款连衣裙")
        search.findViewById<View>(R.id.tv_search_activity_search).performClick()
        val results = follow<SearchDetailActivity>(search).findViewById<RecyclerView>(R.id.rv_fragment_common)
        val last = { results.findViewHolderForAdapterPosition(results.adapter!!.itemCount - 1) } // the one good, below the to-top row
        // The wait needs more items than the to-top row, and needs the last row laid out, before
        // it can be tapped.
        idleUntil { settle(); results.adapter!!.itemCount > 1 && last() != null }
        last()!!.itemView.performClick()
        // The activity type that follow expects is inferred from shown's parameter,
        // DetailActivity.
        return shown(follow(main))
    }

    private fun shown(activity: DetailActivity) = activity.also {
        // Either outcome ends the wait: the price text fills once the good loads, and a toast
        // appears when loading fails.
        idleUntil { text(activity, R.id.tv_price_activity_detail).isNotEmpty() || ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun showsTheGoodTheServerHoldsAndAnUnknownGoodsError() {
        val activity = detail()
        assertTrue(text(activity, R.id.tv_name_activity_detail).endsWith("新款连衣裙"))
        assertEquals("¥100.3", text(activity, R.id.tv_price_activity_detail))
        assertEquals("淘宝价¥105.3", text(activity, R.id.tv_price_before_activity_detail))
        assertEquals("5元优惠券", text(activity, R.id.tv_coupon_activity_detail))
        assertEquals("月销5401", text(activity, R.id.tv_count_activity_detail))
        assertEquals(app.getString(R.string.label_order_assume, "8"), text(activity, R.id.tv_earn_activity_detail))
        // The good has two banner images, and the first is shown.
        assertEquals("1 / 2", text(activity, R.id.tv_banner_tip_activity_detail))

        // An id the server does not know ends shown() on the toast path.
        shown(launch(Intent(app, DetailActivity::class.java).putExtra("good_id", "no-such-good")) as DetailActivity)
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun collectSavesTheGoodAndTappingAgainRemovesIt() {
        signIn(backend)
        val activity = detail()
        val collect = activity.findViewById<ImageView>(R.id.iv_collect_activity_detail)
        var stored: Detail? = null
        // observeForever needs no lifecycle owner, so stored follows every change to the local row
        // of 6000001, including its removal (null).
        DbHelper.getInstance().appDataBase.detailDao().loadById("6000001").observeForever { stored = it }
        val records = backend.server.store.array("detail", "records")

        collect.performClick()
        // The screen's own record query answers on its own time, and its first answer saves the record once more:
        // a tap before that answer would have its delete undone by that save, so wait for it (isFirst turns false).
        val answered = DetailActivity::class.java.getDeclaredField("isFirst").apply { isAccessible = true }
        idleUntil { stored != null && records.size() == 1 && !answered.getBoolean(activity) }
        // The icon's drawable must come from the "on" resource after the first tap.
        assertEquals(R.drawable.ic_collect_on, shadowOf(collect.drawable).createdFromResId)

        collect.performClick()
        // The second tap must remove both the local row and the server record, and switch the icon
        // off.
        idleUntil { stored == null && records.size() == 0 && shadowOf(collect.drawable).createdFromResId == R.drawable.ic_collect_off }
    }

    @Test
    fun theDetailImagesOpenAlsoWhenTheGoodFailedToLoad() {
        // Every detail request throws, so the screen opens without good data.
        backend.server.route("goods/selectRebateGoodsDetail.action") { throw IOException("down") }
        val activity = detail()
        activity.findViewById<View>(R.id.rl_expand_activity_detail).performClick()
        // Tapping the expand row must still show the image list.
        idleUntil { activity.findViewById<View>(R.id.rv_detail_activity_detail).visibility == View.VISIBLE }
    }

    @Test
    fun closingTheDetailStopsItsTimersAlsoWhileTheTipsHide() {
        val main = startApp()
        // single fails the test if the home fragment is missing or duplicated.
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeTestFragment>().single()
        idleUntil { ViewModelProviders.of(home).get(HomeViewModel::class.java).bullets.isNotEmpty() }
        // This snapshots the Timer threads that already exist, so only the ones the detail screen
        // starts are judged.
        val before = timers()
        home.view!!.findViewById<View>(R.id.tv_tips_fragment_home_test).performClick() // a best seller, with its buyer's phone
        val activity = shown(follow(main))
        val tips = activity.findViewById<ViewFlipper>(R.id.float_activity_detail)
        idleUntil { tips.isFlipping }
        idleUntil { !tips.isFlipping } // 10 s on, the tips hide for a random while
        activity.findViewById<View>(R.id.iv_return_activity_detail).performClick()
        // After the back tap, the instrumentation runs pause, stop and destroy in that order, so
        // the screen's teardown runs inside the test.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnStop(activity); callActivityOnDestroy(activity) }
        settle(330 * 1000L) // past the longest hidden while
        // Only Timer threads started after the snapshot count. Each gets up to 1 s to end before
        // the check.
        val left = timers() - before
        left.forEach { it.join(1000) }
        assertTrue(left.none { it.isAlive })
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number.
     */
    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()

    @Test
    fun theBannerOpensThePhotoPagerWhichFollowsSwipesAndSaves() {
        Store.find(backend.server.store.array("goods", "goods"), "dataId", "6000001").addProperty("smallImages", "img.png,img.png") // photos this machine serves
        val activity = detail()
        settle()
        activity.findViewById<View>(R.id.iv_view_share_image).performClick()
        val photos = follow<ImageActivity>(activity)
        assertEquals("1 / 2", text(photos, R.id.tv_tip_activity_image))
        // Setting currentItem updates the tip at once; the assertion runs without running the
        // looper.
        photos.findViewById<ViewPager>(R.id.vp_activity_image).currentItem = 1
        assertEquals("2 / 2", text(photos, R.id.tv_tip_activity_image))

        // Saving needs storage permission; granting both up front keeps the save from stopping at
        // a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val folder = pictures()
        photos.findViewById<View>(R.id.iv_save_activity_image).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.save_success) }
        // Exactly one non-empty file must land in the emptied Pictures folder.
        assertEquals(1, folder.listFiles()!!.count { it.length() > 0 })
    }

    @Test
    fun buyingSendsALoggedOutUserToLoginElseOpensTheCouponLink() {
        // The field is cleared first, so a null value later means this test's tap opened nothing.
        AlibcTrade.lastShownUrl = null
        val activity = detail()
        val buy = activity.findViewById<View>(R.id.ll_voucher_activity_detail)
        buy.performClick()
        // When logged out, the tap starts LoginActivity and opens no coupon link.
        assertTrue(startedIntents(activity).any { it.component?.className == LoginActivity::class.java.name })
        assertNull(AlibcTrade.lastShownUrl)

        signIn(backend)
        buy.performClick()
        // Idling the main looper lets the PromptDialog attach before it is looked up; single fails
        // if it did not.
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = activity.supportFragmentManager.fragments.filterIsInstance<PromptDialog>().single()
        prompt.view!!.findViewById<View>(R.id.tv_confirm_view_prompt).performClick()
        // Only after the prompt is confirmed is the coupon link for 6000001 opened.
        assertEquals("https://coupon.shop.example/get?id=6000001", AlibcTrade.lastShownUrl)
    }

    @Test
    fun shareToEarnShowsThePosterWithTheShortLinkCopiesTheCodeAndSharesThePoster() {
        signIn(backend)
        ShareAction.lastShared = null
        val activity = detail()
        // The detail screen asks the server for a short link on its own; the wait makes sure that
        // link exists before sharing.
        idleUntil { backend.server.store.array("detail", "shortUrls").size() == 1 }
        settle()
        activity.findViewById<View>(R.id.rl_share_activity_detail).performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val share = follow<ShareActivity>(activity)
        val link = share.intent.getStringExtra("good_share_url")!!
        assertTrue(link.startsWith(backend.server.baseUrl() + "suo.im/"))
        // The poster shows the same link that the share intent carried.
        idleUntil { text(share, R.id.tv_url_view_share_poster) == link }

        share.findViewById<View>(R.id.btn_code_activity_share).performClick()
        val copied = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The copied text contains the tao code from the share intent.
        assertTrue(copied.contains(share.intent.getStringExtra("good_tao")!!))

        share.findViewById<View>(R.id.btn_poster_activity_share).performClick() // before the poster is drawn: nothing yet
        assertTrue(share.supportFragmentManager.fragments.none { it is ShareDialog })
        // 400 ms is past the 300 ms after which the poster is drawn, so the next tap opens the
        // ShareDialog.
        settle(400)
        share.findViewById<View>(R.id.btn_poster_activity_share).performClick()
        settle()
        // The package is registered with the shadow package manager before the share target in the
        // dialog is tapped.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val dialog = share.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().single()
        dialog.view!!.findViewById<View>(R.id.tv_wechat_view_share).performClick()
        // The tap must hand the poster to ShareAction.
        assertTrue(ShareAction.lastShared != null)
    }

    @Test
    fun sharePreviewSavesThePoster() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val folder = pictures()
        val good = Detail(dataId = "6000001", title = "新款连衣裙", shareImg = "http://127.0.0.1/suo.im/1")
        // The screen is opened directly with a Detail extra, without loading anything from the
        // server.
        val preview = launch(Intent(app, ShareDetailActivity::class.java).putExtra("good_detail", good))
        // Waits past the poster's 300 ms drawing delay, so there is an image to save.
        settle(400)
        preview.findViewById<View>(R.id.iv_save_activity_share_detail).performClick()
        settle()
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        assertEquals(1, folder.listFiles()!!.count { it.length() > 0 })
    }

    @Test
    fun thePricePageComesFromTheSettingThatPointsAtThisMachine() {
        val price = launch(Intent(app, PriceActivity::class.java))
        settle()
        // The !! fails the test when the page holds no WebView.
        val web = find(price.window.decorView, WebView::class.java)!!
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(backend.server.baseUrl() + "181220.html?")) // + the app's query (wrapperUrl)
    }
}

/**
 * Searches depth-first in child order and returns the view itself when it matches. Otherwise it
 * returns the first match under its children, or null when nothing matches or the view is not a
 * ViewGroup.
 */
fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
else (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { find(group.getChildAt(it), type) }.firstOrNull() }

/** Runs the main looper for ms of its clock: layout passes and delayed work (posters drawn after 300 ms) happen. */
fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
