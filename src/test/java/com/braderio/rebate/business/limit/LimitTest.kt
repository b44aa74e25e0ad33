/*
 * Robolectric tests of the flash-sale screens, run against the BackendRule server, whose store
 * each test edits to shape the data. limit() reaches LimitActivity the way a user does, through
 * the main screen's floating entry, and shown() waits until the time slots or the empty view
 * appear. row() finds a slot's page fragment by the pager's tag and waits for one bound row, and
 * the tests drive that row's booking button, detail page and refresh. Booking also goes through
 * the calendar provider, which OneCalendar fakes, and through the store's "pushes" array. The last
 * test opens the detail screen directly with flash-sale extras to watch its countdown.
 */
package com.braderio.rebate.business.limit

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.detail.LimitDetailActivity
import com.braderio.rebate.business.detail.settle
import com.braderio.rebate.business.detail.signIn
import com.braderio.rebate.business.detail.text
import com.braderio.rebate.database.DbHelper
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import com.braderio.rebate.follow
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LimitTest {
    /**
     * JUnit makes a new test instance, and so a new rule, for every test. Changes to
     * backend.server.store shape what the app loads from then on.
     */
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    /** From the app's start: MainActivity's floating flash-sale entry (SkipTool target 4) tapped. */
    private fun limit(): LimitActivity {
        val main = startApp()
        // The floating image is added only after the home screen has loaded, so the wait must come
        // before the lookup.
        idleUntil { main.findViewById<View>(R.id.iv_float_item_float) != null }
        (main.findViewById<View>(R.id.iv_float_item_float).parent as View).performClick()
        // follow(main) yields the activity that the tap started. shown() then holds off until its
        // slots have loaded.
        return shown(follow(main))
    }

    private fun shown(activity: LimitActivity): LimitActivity {
        // Either outcome ends the wait: at least one slot tab in the view model, or the no-results
        // view shown. Waiting on tabs alone would never end for a screen with no slots.
        idleUntil { tabs(activity).isNotEmpty() || activity.findViewById<View>(R.id.no_search_activity_limit).visibility == View.VISIBLE }
        // Lets the work queued after that condition run before a test reads the pages.
        settle()
        return activity
    }

    /**
     * ViewModelProviders.of(activity) returns the activity's own stored LimitViewModel, so these
     * are the same tabs the screen shows.
     */
    private fun tabs(activity: LimitActivity) = ViewModelProviders.of(activity).get(LimitViewModel::class.java).timeTabs

    private fun pager(activity: LimitActivity) = activity.findViewById<ViewPager>(R.id.vp_activity_limit)

    /** The good at position (the first by default) of the slot's page, once loaded. */
    private fun row(activity: LimitActivity, page: Int, position: Int = 0): View {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Only pages
        // the pager has already created are found, and the !! fails for any other.
        val fragment = activity.supportFragmentManager.findFragmentByTag("android:switcher:${pager(activity).id}:$page")!!
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_fragment_limit)
        // A holder for the position exists only once the page's list has loaded and laid out that
        // row, so each check settles first.
        idleUntil { settle(); list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun appoint(activity: LimitActivity, page: Int, position: Int) = row(activity, page, position).findViewById<TextView>(R.id.btn_appoint_limit_good)

    @Test
    fun showsTheSlotsWithTheRunningOneSelectedAndEachSlotsGoods() {
        val activity = limit()
        val tabs = tabs(activity)
        // The running slot is the one whose tab comes checked. The screen must mark it with
        // tqg_type 1 and open the pager on it.
        val running = tabs.indexOfFirst { it.checked }
        assertEquals(1, tabs[running].tqg_type)
        assertEquals(running, pager(activity).currentItem)
        // A store good belongs to a slot when its "hour" equals the tab time after the first
        // space, so a time such as "<day> 10:00" matches hour "10:00".
        val good = backend.server.store.array("limit", "goods").map { it.asJsonObject }.first { it["hour"].asString == tabs[running].time.substringAfter(' ') }
        // The label rounds sold as a percentage of quan_total. For example, 37 sold of 120 gives
        // 30.83, which shows as "已抢31%".
        assertEquals("已抢${Math.round(good["sold"].asInt * 100f / good["quan_total"].asInt)}%",
                row(activity, running).findViewById<TextView>(R.id.spv_item_limit_good).text.toString())

        // The first tab with tqg_type 2 is an upcoming slot. Paging to it must check its tab, and
        // its goods must offer "提醒我" rather than a sold share.
        val coming = tabs.indexOfFirst { it.tqg_type == 2 }
        pager(activity).currentItem = coming
        assertTrue(tabs[coming].checked)
        assertEquals("提醒我", row(activity, coming).findViewById<TextView>(R.id.btn_appoint_limit_good).text.toString())

        val refresh = activity.supportFragmentManager.findFragmentByTag("android:switcher:${pager(activity).id}:$coming")!!
                .view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_limit)
        // Pulls to refresh that page. The test only requires the refresh to finish.
        refresh.autoRefresh()
        idleUntil { !refresh.isRefreshing }
    }

    @Test
    fun aComingGoodIsBookedIntoTheCalendarAndOnTheServerAndBookingAgainCancels() {
        val activity = limit()
        val coming = tabs(activity).indexOfFirst { it.tqg_type == 2 }
        pager(activity).currentItem = coming
        // Booking while logged out must open the login screen instead.
        row(activity, coming).findViewById<View>(R.id.btn_appoint_limit_good).performClick()
        assertTrue(startedIntents(activity).any { it.component?.className == LoginActivity::class.java.name })

        signIn(backend)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Any query of the calendars table now returns OneCalendar, so the app finds a calendar
        // with id 1 to write the reminder into.
        shadowOf(app.contentResolver).setCursor(Uri.parse("content://com.android.calendar/calendars"), OneCalendar())
        // The server keeps one record per booking here. Booking adds one and cancelling removes
        // it.
        val pushes = backend.server.store.array("limit", "pushes")
        row(activity, coming).findViewById<View>(R.id.btn_appoint_limit_good).performClick()
        idleUntil { pushes.size() == 1 }
        idleUntil { row(activity, coming).findViewById<TextView>(R.id.btn_appoint_limit_good).text.toString() == "已预约" }
        val title = row(activity, coming).findViewById<TextView>(R.id.tv_name_item_limit_good).text.toString().trim()
        // The reminder counts when an insert into an events table carries the good's name,
        // trimmed, as its title.
        assertTrue(shadowOf(app.contentResolver).insertStatements.any { it.uri.toString().endsWith("/events") && it.contentValues.getAsString("title") == title })

        // A second tap on a booked good cancels it, on the server and in the label.
        row(activity, coming).findViewById<View>(R.id.btn_appoint_limit_good).performClick()
        idleUntil { pushes.size() == 0 }
        idleUntil { row(activity, coming).findViewById<TextView>(R.id.btn_appoint_limit_good).text.toString() == "提醒我" }
    }

    @Test
    fun bookingAGoodLeavesTheStoredDetailOfAnotherAsItWas() {
        val goods = backend.server.store.array("limit", "goods")
        // toList() iterates over a copy, so the added goods are not visited again. Each copy gets
        // "b" on its dataId and " 二" on its title, giving every slot two goods.
        goods.toList().forEach { good -> // a second good in every slot
            goods.add(good.deepCopy().asJsonObject.apply { addProperty("dataId", get("dataId").asString + "b"); addProperty("title", get("title").asString + " 二") })
        }
        // Sign-in and calendar access are set before launch, so the taps below book at once.
        signIn(backend)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        shadowOf(app.contentResolver).setCursor(Uri.parse("content://com.android.calendar/calendars"), OneCalendar())
        val activity = limit()
        val coming = tabs(activity).indexOfFirst { it.tqg_type == 2 }
        pager(activity).currentItem = coming
        // Row 0 is taken to show the slot's first matching good in store order.
        val first = goods.map { it.asJsonObject }.first { it["hour"].asString == tabs(activity)[coming].time.substringAfter(' ') }["dataId"].asString
        row(activity, coming, 0).performClick() // the first good's detail, where it is collected: the device stores its detail
        val detail = follow<LimitDetailActivity>(activity)
        idleUntil { text(detail, R.id.tv_price_activity_detail).isNotEmpty() }
        var stored: Detail? = null
        // Observing the Room LiveData records the stored Detail for that id once it appears and on
        // every later change.
        DbHelper.getInstance().appDataBase.detailDao().loadById(first).observeForever { stored = it }
        detail.findViewById<View>(R.id.iv_collect_activity_detail).performClick()
        idleUntil { stored != null }

        appoint(activity, coming, 1).performClick()
        idleUntil { appoint(activity, coming, 1).text.toString() == "已预约" }
        appoint(activity, coming, 0).performClick()
        idleUntil { appoint(activity, coming, 0).text.toString() == "已预约" }
        // After settling, stored holds the first good's detail with its booking applied. Its
        // appointment value is kept to compare against.
        settle()
        val booked = stored!!.appointment
        appoint(activity, coming, 1).performClick() // the second good, which has no stored detail, is cancelled
        idleUntil { appoint(activity, coming, 1).text.toString() == "提醒我" }
        settle()
        // Cancelling the second good must not rewrite the first good's stored appointment.
        assertEquals(booked, stored!!.appointment)
    }

    @Test
    fun aSlotWithoutGoodsDoesNotReloadTheSlotsOverAndOver() {
        val goods = backend.server.store.array("limit", "goods")
        // Removing the 08:00 good leaves that slot answering with no goods.
        goods.remove(goods.indexOfFirst { it.asJsonObject["hour"].asString == "08:00" })
        val activity = limit()
        val pages = activity.supportFragmentManager.fragments.filterIsInstance<LimitFragment>()
        repeat(100) { settle(); Thread.sleep(10) } // every slot has answered, the empty one too
        // The same fragment list means no page was rebuilt, so the empty answer did not set off a
        // fresh load of the slots.
        assertEquals(pages, activity.supportFragmentManager.fragments.filterIsInstance<LimitFragment>())
    }

    @Test
    fun withNoSlotsTheEmptyViewShows() {
        signIn(backend)
        val limit = limit()
        // The title bar's right button opens another LimitActivity. Here it has no slots, and
        // shown() stops waiting on its empty view.
        limit.titleBar.rightImageButton.performClick()
        val mine = shown(follow(limit))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.no_search_activity_limit).visibility)
    }

    @Test
    fun aGoodsDetailThatFailedToLoadStillOpensItsImages() {
        // Every detail request now fails with an IOException.
        backend.server.route("goods/selectRebateGoodsDetail.action") { throw IOException("down") }
        val activity = limit()
        row(activity, pager(activity).currentItem).performClick()
        val detail = follow<LimitDetailActivity>(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.net_error) }
        // The expand control must still show the image list after the load failed.
        detail.findViewById<View>(R.id.rl_expand_activity_detail).performClick()
        idleUntil { detail.findViewById<View>(R.id.rv_detail_activity_detail).visibility == View.VISIBLE }
    }

    @Test
    fun theFlashSaleDetailCountsDownBeforeItsStartThenOffersBuyAndShare() {
        // The start is two minutes ahead but formatted to the minute. For example, at 10:00:45 it
        // reads "10:02", which is only 75 s away.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(System.currentTimeMillis() + 2 * 60 * 1000)
        // limit_type 2 with limit_is_appointment 1 opens the detail as a booked upcoming
        // flash-sale good.
        val detail = launch(Intent(app, LimitDetailActivity::class.java).putExtra("limit_type", 2).putExtra("limit_is_appointment", 1)
                .putExtra("good_id", "x2001").putExtra("time", start))
        idleUntil { text(detail, R.id.tv_price_activity_detail).isNotEmpty() }
        // Before the start the countdown block shows, its text holds a ":", and the voucher area
        // stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rl_limit_activity_detail).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_voucher_activity_detail).visibility)
        assertTrue(text(detail, R.id.tv_limit_activity_detail).contains(":"))

        // Moves past the start time, which is at most two minutes ahead.
        settle(2 * 60 * 1000)
        // Once the start has passed, the countdown gives way to the voucher and share controls.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.rl_limit_activity_detail).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_voucher_activity_detail).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rl_share_activity_detail).visibility)
    }
}

/** The device's calendars: one, with id 1. */
class OneCalendar : BaseCursor() {
    /**
     * Every column name maps to index 0 and every getInt returns 1, so whichever column the app
     * reads, the single calendar's id comes out as 1.
     */
    override fun getCount() = 1
    override fun moveToFirst() = true
    override fun getColumnIndex(columnName: String) = 0
    override fun getInt(columnIndex: Int) = 1
    /**
     * Closing does nothing, so the same cursor object can be handed out again.
     */
    override fun close() {}
}
