/*
 * Drives the Me tab end to end under Robolectric against the fake backend of BackendRule. Each
 * test signs a seeded user in, starts the app on the Me tab and taps through profits, bills,
 * orders, fans and withdrawals, checking what the screens show and which activities they start.
 * The top-level helpers are shared with the package's other tests: meTab builds on signIn, pages
 * waits until every paged fragment of one type has finished its first refresh and returns them
 * sorted, and list and dialogText read the common list and the latest dialog's text. Tests that
 * need other data change the backend store before the app starts, so the first load already sees
 * it. A tbopenId added to the user marks it as bound to Taobao, and tests that leave it out go
 * through the binding prompt.
 */
package com.braderio.rebate.business.me

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.click
import com.braderio.rebate.business.account.text
import com.braderio.rebate.business.account.toast
import com.braderio.rebate.business.account.type
import com.braderio.rebate.business.draw.DrawActivity
import com.braderio.rebate.business.draw.DrawDetailActivity
import com.braderio.rebate.business.fans.FanActivity
import com.braderio.rebate.business.fans.FanDetailActivity
import com.braderio.rebate.business.fans.FanListFragment
import com.braderio.rebate.business.fans.LowerFanFragment
import com.braderio.rebate.business.main.MainActivity
import com.braderio.rebate.business.order.OrderActivity
import com.braderio.rebate.business.order.OrderConstants
import com.braderio.rebate.business.order.OrderFragment
import com.braderio.rebate.business.widget.DrawDialog
import com.braderio.rebate.follow
import com.braderio.rebate.followController
import com.braderio.rebate.idleUntil
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The app started with a signed-in user (edited first), on the Me tab once it shows the user. */
fun meTab(backend: BackendRule, edit: JsonObject.() -> Unit = {}): MainActivity {
    // The edit runs on the stored user before the app starts, so the backend and the saved session
    // both see the edited fields.
    signIn(backend, edit = edit)
    val main = startApp()
    // Tab index 4 is the Me tab; waiting for the user's name makes sure its profile request has
    // answered before a test reads the screen.
    selectTab(main, 4)
    idleUntil { main.text(R.id.tv_name_fragment_me) == "小红" }
    return main
}

/** The list of a page that uses fragment_rv_common. */
val Fragment.list: RecyclerView get() = view!!.findViewById(R.id.rv_fragment_common)

/** The pages of type F (in the order of their "tab_type"), once each has loaded. */
inline fun <reified F : Fragment> pages(manager: FragmentManager): List<Fragment> {
    // Passes only once at least one F exists and none still shows its refresh spinner; an empty
    // result never passes, so a page type that never appears keeps this waiting.
    idleUntil { manager.fragments.filterIsInstance<F>().run { isNotEmpty() && none { it.view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_common).isRefreshing } } }
    // Sorting by the tab_type argument fixes the order that destructuring relies on, such as
    // (mine, fans) or (direct, indirect), whatever order the manager added them in.
    return manager.fragments.filterIsInstance<F>().sortedBy { it.arguments!!.getInt("tab_type") }
}

/**
 * Null when no dialog has been shown or the latest one has no common content view.
 */
fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content_common_dialog)?.text?.toString()

@RunWith(RobolectricTestRunner::class)
class MeJobsTest {
    // A fresh fake backend per test, so store edits in one test do not reach the next.
    @get:Rule val backend = BackendRule()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theMeTabShowsTheUserProfitsAndRedPacketsAndItsMenusOpenTheirScreens() {
        val main = meTab(backend) { addProperty("tbopenId", "openid-tester") }
        val orderMenu = main.findViewById<RecyclerView>(R.id.rv_order_fragment_me)
        // Today's profit and the coupon row arrive by separate requests, so each is waited for;
        // row 3 of the order menu must show 2 coupons worth ¥8.50.
        idleUntil { main.text(R.id.tv_today_in_fragment_me) == "¥2.50" }
        idleUntil { orderMenu.row(3).findViewById<TextView>(R.id.tv_count_item_center).text == "2张 ¥8.50" }
        // The month figure is read through the same repository the screen uses, so the assertion
        // holds whatever month value is seeded.
        val month = await(MeRepo().getProfit()).data.thisMonthSettlementProfit
        assertEquals(listOf("邀请码：RB10001", "粉丝 5", "¥128.50", "¥$month"), listOf(R.id.tv_code_fragment_me,
                R.id.tv_fan_fragment_me, R.id.tv_balance_fragment_me, R.id.tv_estimated_fragment_me).map { main.text(it) })

        // All 4 order rows and all 7 other rows are clicked in that order, giving 11 started
        // activities; each is labelled by its class's simple name plus any title_txt extra, which
        // tells the three CommonWebActivity entries apart.
        val otherMenu = main.findViewById<RecyclerView>(R.id.rv_other_fragment_me)
        (0..3).forEach { orderMenu.row(it).performClick() }
        (0..6).forEach { otherMenu.row(it).performClick() }
        assertEquals(listOf("EarnDetailActivity", "OrderActivity", "FanActivity", "CommonWebActivity 红包卡券", "CollectedActivity",
                "CheckActivity", "CommonWebActivity 常见问题", "CommonWebActivity 联系客服", "AnnouncementActivity", "FeedbackActivity", "AboutActivity"),
                startedIntents(main).map { "${it.component!!.shortClassName.substringAfterLast('.')} ${it.getStringExtra("title_txt") ?: ""}".trim() })
    }

    @Test
    fun earningsShowMyBillsPagedAndTheFansTabEmpty() {
        val bills = backend.server.store.array("me", "bills")
        // Removing the bill with profitSource 2 leaves the fans tab with no bills, so it must show
        // its empty state.
        bills.remove(bills.first { it.asJsonObject["profitSource"].asInt == 2 })
        // Twenty added bills plus the seeded ones span two pages: page one holds 20 rows with the
        // last added, 返利19, first, and loading more brings the count to 23, so the seeded bills
        // follow from row 20 on.
        repeat(20) { n ->
            bills.add(JsonObject().apply { addProperty("userId", "1001"); addProperty("profitSource", 1); addProperty("title", "返利$n"); addProperty("money", "1.00"); addProperty("createTime", "2024-01-01 10:00") })
        }
        val main = meTab(backend) { addProperty("tbopenId", "openid-tester") }
        main.click(R.id.rl_earn_fragment_me)
        val (mine, fans) = pages<BillFragment>(follow<EarnDetailActivity>(main).supportFragmentManager)
        assertEquals(20, mine.list.adapter!!.itemCount)
        assertEquals("返利19", mine.list.row(0).findViewById<TextView>(R.id.tv_title_item_bill).text)
        mine.view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_common).autoLoadMore()
        idleUntil { mine.list.adapter!!.itemCount == 23 }
        // Only rows near the visible area are laid out, so the list is scrolled before row reads a
        // far position.
        mine.list.scrollToPosition(22)
        assertEquals(listOf("订单返利：坚果礼盒", "¥2.50"), listOf(R.id.tv_title_item_bill, R.id.tv_money_item_bill).map { mine.list.row(20).findViewById<TextView>(it).text })

        // pages already waited for the fans page to finish refreshing, so an empty adapter here is
        // its loaded state.
        assertEquals(0, fans.list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, fans.view!!.findViewById<View>(R.id.no_search).visibility)
        assertEquals(app.getString(R.string.label_no_earn), fans.view!!.findViewById<TextView>(R.id.tv_tip_no_search).text)
    }

    @Test
    fun afterTheTaobaoBindingOrdersShowInFourStatesAndOrdersAreClaimed() {
        // No tbopenId here: the first tap on the orders row asks to bind Taobao, confirming binds
        // it, and only the second tap opens the orders screen.
        val main = meTab(backend)
        val orderMenu = main.findViewById<RecyclerView>(R.id.rv_order_fragment_me)
        orderMenu.row(1).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_view_prompt).performClick()
        idleUntil { toast() == app.getString(R.string.label_bind_success) }
        orderMenu.row(1).performClick()
        val order = follow<OrderActivity>(main)
        // Order fragment 0 lists my orders and 1 my fans' orders; each has four paged children,
        // the first holding all orders and the others one state each, and every list is returned
        // as its titles, each row scrolled into view before it is read.
        fun titles(fan: Int) = pages<OrderConstants>(order.supportFragmentManager.fragments.filterIsInstance<OrderFragment>()[fan].childFragmentManager)
                .map { page -> (0 until page.list.adapter!!.itemCount).map { page.list.apply { scrollToPosition(it) }.row(it).findViewById<TextView>(R.id.tv_title_item_order).text.toString() } }
        assertEquals(listOf(listOf("保温杯", "无线蓝牙耳机", "夏季纯棉T恤"), listOf("无线蓝牙耳机"), listOf("夏季纯棉T恤"), listOf("保温杯")), titles(0))
        // On the fans' side the one order appears in the first two pages and the last two are
        // empty.
        order.click(R.id.rb_fan_activity_order)
        assertEquals(listOf(listOf("运动鞋"), listOf("运动鞋"), listOf(), listOf()), titles(1))

        order.click(R.id.tv_check_activity_order)
        val check = follow<CheckActivity>(order)
        check.click(R.id.btn_hand_activity_check)
        val query = follow<QueryActivity>(check)
        // A 17-digit order number is refused with a toast, while the 18-digit one below is
        // accepted and uploaded.
        query.type(R.id.et_num_activity_query, "28764532198765430")
        query.click(R.id.btn_commit_activity_query)
        assertEquals(app.getString(R.string.please_input_right_order), toast())
        query.type(R.id.et_num_activity_query, "287645321987654305")
        query.click(R.id.btn_commit_activity_query)
        idleUntil { dialogText() == app.getString(R.string.label_order_upload) }
        check.click(R.id.btn_auto_activity_check)
        idleUntil { dialogText() == app.getString(R.string.label_order_upload_auto) }
        // After the manual and the automatic claim the backend answers getOrder(1, 0) with 5
        // orders.
        assertEquals(5, await(MeRepo().getOrder(1, 0)).data.size)
    }

    @Test
    fun theOrdersStillShowAfterTheOrdersScreenIsRotated() {
        val main = meTab(backend) { addProperty("tbopenId", "openid-tester") }
        main.findViewById<RecyclerView>(R.id.rv_order_fragment_me).row(1).performClick()
        // recreate destroys and rebuilds the activity as a rotation does; the rebuilt screen's
        // first page of my orders must still load its 3 rows.
        val order = followController<OrderActivity>(main).recreate().get()
        val mine = pages<OrderConstants>(order.supportFragmentManager.fragments.filterIsInstance<OrderFragment>()[0].childFragmentManager)
        assertEquals(3, mine[0].list.adapter!!.itemCount)
    }

    @Test
    fun fansShowDirectAndIndirectWithCountsAndADirectFansFansOpen() {
        val main = meTab(backend)
        main.findViewById<RecyclerView>(R.id.rv_order_fragment_me).row(2).performClick()
        val fan = follow<FanActivity>(main)
        // pages sorts by tab_type, so the first page is the direct fans and the second the
        // indirect ones.
        val (direct, indirect) = pages<FanListFragment>(fan.supportFragmentManager)
        val tabs = fan.findViewById<SlidingTabLayout>(R.id.tb_activity_fan)
        // The tab titles carry the counts, 3 direct and 2 indirect, matching the rows below.
        assertEquals(listOf("直属粉丝(3)", "推荐粉丝(2)"), (0..1).map { tabs.getTitleView(it).text.toString() })
        assertEquals(listOf(listOf("小明", "粉丝 1"), listOf("阿强", "粉丝 1"), listOf("小芳", "粉丝 0")), direct.list.rows(R.id.tv_name_item_fan, R.id.tv_count_item_fan))
        // Indirect fans hide their count view, which rows reads as an empty string.
        assertEquals(listOf(listOf("大刘", ""), listOf("丽丽", "")), indirect.list.rows(R.id.tv_name_item_fan, R.id.tv_count_item_fan))

        // Row 1 is a direct fan with one fan of its own, and the detail screen's single lower-fan
        // page lists exactly that one.
        direct.list.row(1).performClick()
        val lower = pages<LowerFanFragment>(follow<FanDetailActivity>(fan).supportFragmentManager).single()
        assertEquals(listOf(listOf("丽丽")), lower.list.rows(R.id.tv_name_item_fan))
    }

    @Test
    fun aWithdrawalWithTheSmsCodeLowersTheBalanceAndShowsInTheHistory() {
        val phone = "13800000001"
        // With both a Taobao binding and an Alipay account the Me tab shows the balance and
        // withdrawing goes straight to the draw screen.
        val main = meTab(backend) { addProperty("tbopenId", "openid-tester"); addProperty("alipay", "xiaohong@pay.example") }
        main.click(R.id.btn_draw_fragment_me)
        val draw = follow<DrawActivity>(main)
        val balance = draw.findViewById<TextView>(R.id.tv_balance_activity_draw)
        idleUntil { balance.text == "¥128.50" }
        assertEquals("提现到支付宝：xiaohong@pay.example", draw.findViewById<TextView>(R.id.tv_alipay_activity_draw).text.toString())

        val money = draw.findViewById<TextView>(R.id.tv_money_activity_draw)
        money.performClick()
        idleUntil { draw.supportFragmentManager.fragments.any { it is DrawDialog } }
        val dialog = draw.supportFragmentManager.fragments.filterIsInstance<DrawDialog>().single()
        val amounts = dialog.view!!.findViewById<RecyclerView>(R.id.rv_view_draw)
        // Of the five amount cards only the last is disabled; tapping it leaves the amount
        // unchosen, while row 1 picks ¥20.
        assertEquals(listOf(true, true, true, true, false), (0..4).map { amounts.row(it).findViewById<TextView>(R.id.tv_money_item_draw_tip).isEnabled })
        amounts.row(4).performClick()
        assertEquals(app.getString(R.string.label_choose_money), money.text.toString())
        amounts.row(1).performClick()
        assertEquals("¥20", money.text.toString())

        draw.findViewById<Button>(R.id.btn_send_code_activity_draw).performClick()
        // The code is taken from the backend store once the send request has reached it, since the
        // screen never shows it.
        idleUntil { backend.server.store.lastCode(phone) != null }
        draw.findViewById<EditText>(R.id.et_code_activity_draw).setText(backend.server.store.lastCode(phone))
        draw.findViewById<Button>(R.id.btn_draw_activity_draw).performClick()
        // ¥128.50 minus the chosen ¥20 gives ¥108.50, which the balance shows after the withdrawal
        // succeeds.
        idleUntil { balance.text == "¥108.50" }
        assertEquals(app.getString(R.string.label_draw_success), ShadowToast.getTextOfLatestToast())

        draw.findViewById<TextView>(R.id.tv_detail_activity_draw).performClick()
        val history = follow<DrawDetailActivity>(draw).findViewById<RecyclerView>(R.id.rv_activity_draw_detail)
        idleUntil { history.adapter!!.itemCount == 2 }
        // Row 0 of the history is this withdrawal of ¥20.00, still under review.
        assertEquals(listOf("¥20.00", "审核中"), history.rows(R.id.tv_money_item_draw, R.id.tv_status_item_draw)[0])
    }
}
