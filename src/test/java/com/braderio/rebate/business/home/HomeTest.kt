/*
 * Exercises the home tab against the local backend: its columns, their section rows and paged
 * goods, sorting and layout switching, and the routes the sections open. It also covers
 * RegularActivity and the theme page reached from it. column() starts the app and waits for the
 * selected column's first page. The tests then scroll, tap and rewrite the backend store or
 * routes. goods() reads a tab's titles by binding its GoodListAdapter items outside the screen.
 * onScreen() reads only what the list actually lays out. The server's catalogue grouped by
 * regularIds through goodsOf() gives the expected titles.
 */
package com.braderio.rebate.business.home

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import cn.bingoogolapple.bgabanner.BGABanner
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.GoodHorizontalAdapter
import com.braderio.rebate.business.adapter.GoodListAdapter
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.business.detail.ThemeActivity
import com.braderio.rebate.business.detail.settle
import com.braderio.rebate.business.limit.LimitActivity
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.server.HomeApi
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.braderio.rebate.util.SELECTED_ID
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val backend = BackendRule()

    /** The app started as on a later run (launcher -> MainActivity), its home tab showing the first column. */
    private fun column(): TabFragment {
        val main = startApp()
        // The tab is set inside the polling lambda and read only after idleUntil has returned
        // true.
        lateinit var tab: TabFragment
        idleUntil {
            settle()
            val home = main.supportFragmentManager.fragments.filterIsInstance<HomeTestFragment>().firstOrNull()
            tab = home?.childFragmentManager?.fragments?.filterIsInstance<TabFragment>()
                    ?.firstOrNull { it.arguments!!.getString("category_id") == SELECTED_ID } ?: return@idleUntil false
            // The first page holds at most 20, so 48 r_hot goods wait for 20, and 12 would wait
            // for all 12.
            goods(tab).size == Math.min(20, goodsOf("r_hot").size)
        }
        return tab
    }

    /** The home column of id, once its page has loaded, shown by a tap on its title. */
    private fun column(id: String): TabFragment {
        // The first column is loaded first; the pager has already created the other columns'
        // fragments by then.
        val home = column().parentFragment as HomeTestFragment
        val tabs = home.childFragmentManager.fragments.filterIsInstance<TabFragment>()
        val tab = tabs.first { it.arguments!!.getString("category_id") == id }
        // The target column loads its page before it is shown, so the wait ends while it is still
        // off screen.
        idleUntil { settle(); list(tab).adapter!!.itemCount > 0 }
        val titles = home.view!!.findViewById<ViewGroup>(R.id.dynamic_fragment_home_test).getChildAt(0) as ViewGroup
        // The tap selects the title at the same index as the fragment, which relies on the
        // fragments being listed in title order.
        titles.getChildAt(tabs.indexOf(tab)).performClick()
        settle()
        return tab
    }

    private fun list(tab: TabFragment) = tab.view!!.findViewById<RecyclerView>(R.id.rv_fragment_tab)

    /** The titles of the goods the list shows on screen, in position order, read from its laid-out items while scrolling through it. */
    private fun onScreen(list: RecyclerView): List<String> {
        // A sorted map keyed by adapter position keeps each good once, even when it stays laid out
        // over several scroll steps, and returns titles in position order.
        val shown = sortedMapOf<Int, String>()
        list.scrollToPosition(0)
        settle()
        // itemCount steps of 200 px each; section rows without a good-name view add nothing.
        repeat(list.adapter!!.itemCount) {
            (0 until list.childCount).map { list.getChildAt(it) }.forEach { item ->
                item.findViewById<TextView>(R.id.tv_name_item_horizontal_good)?.let { shown[list.getChildAdapterPosition(item)] = it.text.toString().trim() }
            }
            list.scrollBy(0, 200)
            settle()
        }
        return shown.values.toList()
    }

    private fun refresh(tab: TabFragment) = tab.view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_tab)

    /** The titles of the goods the tab lists, as their items show them. */
    private fun goods(tab: TabFragment) = ViewModelProviders.of(tab).get(HomeViewModel::class.java).adapters
            .filterIsInstance<GoodListAdapter>().flatMap { titles(it, list(tab)) }

    /**
     * Each item is created and bound into a new holder, so the result does not depend on what is
     * scrolled into view; parent only serves the inflation.
     */
    private fun titles(adapter: GoodListAdapter, parent: ViewGroup) = (0 until adapter.itemCount).map {
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(it))
        adapter.bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView>(R.id.tv_name_item_horizontal_good).text.toString().trim()
    }

    /** The catalogue's goods of a regular id, as the server holds them. */
    private fun goodsOf(regular: String) = backend.server.store.array("goods", "goods").map { it.asJsonObject }
            .filter { it["regularIds"].toString().contains("\"$regular\"") }

    private fun title(good: JsonObject) = good["title"].asString

    private fun price(good: JsonObject) = good["couponPrice"].asDouble

    private fun scrollToEnd(list: RecyclerView) {
        // The huge offset is clamped to the list's end, and settle() lets the load-more that the
        // end triggers begin.
        list.scrollBy(0, 1000000)
        settle()
    }

    /** The item view of the list that shows text, laid out after scrolling to position. */
    private fun item(list: RecyclerView, position: Int, text: String): View {
        list.scrollToPosition(position)
        settle()
        // first throws NoSuchElementException if no laid-out child contains the text after the
        // scroll.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { view -> hasText(view, text) }
    }

    /**
     * Matches trimmed text in the view or in any view below it.
     */
    private fun hasText(view: View, text: String): Boolean = (view as? TextView)?.text?.toString()?.trim() == text ||
            (view is ViewGroup && (0 until view.childCount).any { hasText(view.getChildAt(it), text) })

    private inline fun <reified T : Activity> started(from: Activity): Intent =
            startedIntents(from).last { it.component?.className == T::class.java.name }

    @Test
    fun homeShowsTheColumnsAndTheSelectedOnesSectionsAndGoodsRefreshesAndPagesToTheLast() {
        val tab = column()
        val home = tab.parentFragment as HomeTestFragment
        val columns = (home.view!!.findViewById<ViewGroup>(R.id.dynamic_fragment_home_test).getChildAt(0) as ViewGroup)
        // The column titles come from the server's menus in order; the first is the selected
        // column.
        assertEquals(listOf("精选", "女装", "男装", "数码", "美食"), (0 until columns.childCount).map { (columns.getChildAt(it) as TextView).text.toString() })
        // banner, 5 tiles, bullets, 2 rank lists, back-to-top, sort bar, then the goods of r_hot
        assertEquals(11 + 20, list(tab).adapter!!.itemCount)
        // The first page follows the catalogue order of r_hot.
        assertEquals(goodsOf("r_hot").take(20).map(::title), goods(tab))

        scrollToEnd(list(tab))
        idleUntil { goods(tab).size == 40 }
        scrollToEnd(list(tab))
        idleUntil { goods(tab).size == 48 && refresh(tab).isNoMoreData }
        scrollToEnd(list(tab))
        // After the last page, a further scroll to the end loads nothing more.
        assertEquals(48, goods(tab).size)

        val sections = backend.server.store.area("home").getAsJsonObject("sections").getAsJsonArray(SELECTED_ID)
        // The store is changed only after the page loaded, so only the refresh sees one section
        // fewer.
        sections.remove(3)
        list(tab).scrollBy(0, -1000000) // back at the top: the hidden top bar shows again, and with it pull-to-refresh
        settle()
        // autoRefresh returns true only when a refresh actually started.
        assertTrue(refresh(tab).autoRefresh())
        idleUntil { !refresh(tab).isRefreshing && goods(tab).size == 20 }
        // The refresh rebuilds the rows: the removed section accounted for two, so 11 becomes 9,
        // and the goods restart at page 1.
        assertEquals(9 + 20, list(tab).adapter!!.itemCount)
    }

    @Test
    fun eachColumnShowsItsOwnGoodsOnScreenAndTheSpecialSectionLabelsOnlyRealCoupons() {
        // Every r_women good must be laid out, in catalogue order.
        assertEquals(goodsOf("r_women").map(::title), onScreen(list(column("t_women"))))

        // The row at position 8 holding that title is the special section, and its inner list
        // shows the goods.
        val special = item(list(column("t_food")), 8, "今日特价").findViewById<RecyclerView>(R.id.rv_item_active)
        val labels = (0 until special.childCount).map { special.getChildAt(it).findViewById<TextView>(R.id.tv_coupon_item_time_good) }
        // A coupon of 5 must read "5元券"; an amount of 0 must leave the label hidden, compared here
        // as null.
        assertEquals(goodsOf("r_cheap").take(3).map { it["couponAmount"].asInt.takeIf { n -> n > 0 }?.let { n -> "${n}元券" } },
                labels.map { if (it.visibility == View.VISIBLE) it.text.toString() else null })
    }

    @Test
    fun aPageThatFailsIsAskedForAgain() {
        var fail = true
        val tab = column()
        // The route is replaced after the first page loaded, so only the next page-2 request can
        // fail.
        backend.server.route("goods/sortApi.action") {
            if (fail && it.param("pageNo") == "2") throw IOException("down")
            HomeApi.sortApi(it)
        }
        scrollToEnd(list(tab))
        // The failed load ends before the route is made to answer again.
        idleUntil { !refresh(tab).isLoading }
        fail = false
        list(tab).scrollBy(0, -100) // still at the end after the failure: a new scroll down asks again
        scrollToEnd(list(tab))
        idleUntil { goods(tab).size == 40 }
        // The retried page adds goods 21 to 40 exactly once, in catalogue order.
        assertEquals(goodsOf("r_hot").take(40).map(::title), goods(tab))
    }

    @Test
    fun anEmptyPageEndsTheList() {
        val goods = backend.server.store.array("goods", "goods")
        // Cutting the catalogue to 20 goods leaves the second page empty.
        while (goods.size() > 20) goods.remove(goods.size() - 1)
        val tab = column()
        scrollToEnd(list(tab))
        idleUntil { refresh(tab).isNoMoreData && !refresh(tab).isLoading }
        // An empty page marks the end and adds nothing.
        assertEquals(20, goods(tab).size)
    }

    @Test
    fun theSortBarSortsBySalesAndPriceAndSwitchesTheLayout() {
        // a section after the goods: switching the layout changes the adapter list in the middle
        backend.server.store.area("home").getAsJsonObject("sections").getAsJsonArray(SELECTED_ID)
                .add(JsonParser().parse("{bannerType: 17, activeDetail: [{title: '尾图', target: 4}]}"))
        val tab = column()
        scrollToEnd(list(tab))
        idleUntil { goods(tab).size == 40 }
        scrollToEnd(list(tab))
        idleUntil { refresh(tab).isNoMoreData }
        // Position 10 is the sort bar, found by its default label.
        val bar = item(list(tab), 10, "综合")
        bar.findViewById<View>(R.id.tv_sales_view_filter).performClick() // after the last page: the new order from its first, paging on
        // sortedByDescending keeps catalogue order among equal volumes, matching the order the
        // list must show.
        val bySales = goodsOf("r_hot").sortedByDescending { it["volume"].asInt }.map(::title)
        idleUntil { goods(tab) == bySales.take(20) }
        scrollToEnd(list(tab))
        // The list pages on in the new order.
        idleUntil { goods(tab) == bySales.take(40) }
        bar.findViewById<View>(R.id.tv_price_view_filter).performClick()
        // The first price tap sorts upward, and a second tap turns the order downward.
        val byPrice = goodsOf("r_hot").sortedBy(::price)
        idleUntil { goods(tab) == byPrice.take(20).map(::title) }
        bar.findViewById<View>(R.id.tv_price_view_filter).performClick()
        val byPriceDown = goodsOf("r_hot").sortedByDescending(::price).take(20).map(::title)
        idleUntil { goods(tab) == byPriceDown }

        bar.findViewById<View>(R.id.tv_dir_view_filter).performClick()
        val adapters = ViewModelProviders.of(tab).get(HomeViewModel::class.java).adapters
        // The appended section keeps its adapter at the end, so the switched goods adapter is the
        // second to last.
        assertTrue(adapters[adapters.size - 2] is GoodHorizontalAdapter)
        // Switching the layout keeps the same 20 goods in the same descending order.
        assertEquals(byPriceDown, goods(tab))
    }

    @Test
    fun aColumnOutOfThePagersReachKeepsStillAndShowsItsGoodsAgainWhenBack() {
        val menus = backend.server.store.array("home", "menus")
        // With 8 more menus there are 13 columns; the last, at index 12, is t_more7.
        repeat(8) { menus.add(JsonParser().parse("{id: 't_more$it', column_name: '更多$it'}")) }
        val tab = column()
        val home = tab.parentFragment as HomeTestFragment
        // The women column is loaded in advance so it can be scrolled while the first column has
        // no view.
        val women = home.childFragmentManager.fragments.filterIsInstance<TabFragment>().first { it.arguments!!.getString("category_id") == "t_women" }
        idleUntil { settle(); list(women).adapter!!.itemCount > 0 }
        val titles = home.view!!.findViewById<ViewGroup>(R.id.dynamic_fragment_home_test).getChildAt(0) as ViewGroup
        val held = CountDownLatch(1) // the last column's sections are answered only once its view has gone again
        // The server thread answering t_more7's sections blocks on the latch until the test
        // releases it.
        backend.server.route("active/activeDetail.action") { if (it.param("c_id", "") == "t_more7") held.await(); HomeApi.activeDetail(it) }
        titles.getChildAt(1).performClick()
        titles.getChildAt(12).performClick() // beyond the 11 pages the pager keeps on each side: the first column's view goes, its fragment stays
        settle()
        // Only the first column's view is gone; its fragment, tab, is still held.
        assertNull(tab.view)
        list(women).scrollBy(0, 300) // hides the top bar, which every column hears of
        // The event must not make EventBus log an error, even for columns without a view.
        assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.type == Log.ERROR })
        titles.getChildAt(0).performClick()
        settle()
        held.countDown()
        // Back on the first column, its view is rebuilt and shows its 20 goods again.
        idleUntil { settle(); tab.view != null && goods(tab).size == 20 }
        // This gives the released server thread time to deliver the held answer before the looper
        // runs it.
        Thread.sleep(500)
        settle() // the held answer reaches a column without a view
    }

    @Test
    fun closingTheAppEndsTheBulletTimer() {
        // java.util.Timer names its threads "Timer-" followed by a number, which is how these are
        // found.
        val timers = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") } }
        val before = timers()
        val home = column().parentFragment as HomeTestFragment
        idleUntil { ViewModelProviders.of(home).get(HomeViewModel::class.java).bullets.isNotEmpty() }
        settle()
        // Destroying the main activity must end the bullet timer started once the bullets arrived.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home.activity)
        // Only Timer threads that were not running before the app started are waited on.
        idleUntil { (timers() - before).isEmpty() }
    }

    @Test
    fun tappingAGoodOpensItsDetailAndSectionsRouteToTheirTargets() {
        val tab = column()
        val main = tab.activity!!
        // Position 11 is the first good, right after the 11 section rows.
        item(list(tab), 11, title(goodsOf("r_hot")[0])).performClick()
        assertEquals(goodsOf("r_hot")[0]["dataId"].asString, started<DetailActivity>(main).getStringExtra("good_id"))

        // The tiles row at position 1 routes each tile to its own target.
        item(list(tab), 1, "9块9").performClick()
        assertEquals("r_cheap", started<RegularActivity>(main).getStringExtra("regular_id"))
        item(list(tab), 1, "今日推荐").performClick()
        assertEquals("6000003", started<DetailActivity>(main).getStringExtra("good_id"))
        item(list(tab), 1, "限时抢购").performClick()
        // started fails the test when no LimitActivity was started.
        started<LimitActivity>(main)
        item(list(tab), 1, "新人指南").performClick()
        assertEquals("https://www.shop.example/rbui/#/guide", started<CommonWebActivity>(main).getStringExtra("web_url"))
    }

    @Test
    fun regularActivityListsSortsAndPagesTheGoodsOfItsRegularAndNarrowsThemByPrice() {
        val tab = column()
        val main = tab.activity!!
        item(list(tab), 1, "热销榜").performClick()
        val regular = follow<RegularActivity>(main)
        val goods = regular.findViewById<RecyclerView>(R.id.rv_activity_category)
        // RegularActivity keeps its goods in a CategoryViewModel, which findViewModel reads.
        val shown = { regular.findViewModel().goods.map(::titleOf) }
        idleUntil { shown().size == 20 }
        assertEquals(goodsOf("r_hot").take(20).map(::title), shown())
        scrollToEnd(goods)
        idleUntil { shown().size == 40 }
        scrollToEnd(goods)
        // r_hot has 48 goods, which is two full pages and 8 more, after which no more data is
        // marked.
        idleUntil { shown().size == 48 && regular.findViewById<SmartRefreshLayout>(R.id.sm_activity_category).isNoMoreData }

        regular.findViewById<View>(R.id.tv_sales_view_filter).performClick()
        idleUntil { shown() == goodsOf("r_hot").sortedByDescending { it["volume"].asInt }.take(20).map(::title) }
        scrollToEnd(goods) // the sort started the list anew: it pages on
        idleUntil { shown().size == 40 }

        item(list(tab), 1, "9块9").performClick()
        val cheap = follow<RegularActivity>(main)
        // The whole r_cheap list arrives before the filter is opened.
        idleUntil { cheap.findViewModel().goods.size == goodsOf("r_cheap").size }
        cheap.findViewById<View>(R.id.tv_category_view_filter).performClick()
        settle()
        // The price picker is the most recently added fragment.
        val picker = cheap.supportFragmentManager.fragments.last().view!!
        picker.findViewById<EditText>(R.id.et_low_dialog_category_picker).setText("20")
        picker.findViewById<EditText>(R.id.et_high_dialog_category_picker).setText("40")
        picker.findViewById<View>(R.id.tv_confirm_dialog_category_picker).performClick()
        // The range is inclusive at both ends, and the shown order must keep the catalogue order.
        val inRange = goodsOf("r_cheap").filter { price(it) in 20.0..40.0 }.map(::title)
        idleUntil { cheap.findViewModel().goods.map(::titleOf) == inRange }
        // The chosen range must really narrow the list, neither emptying it nor keeping every
        // good.
        assertTrue(inRange.isNotEmpty() && inRange.size < goodsOf("r_cheap").size)
    }

    private fun FragmentActivity.findViewModel() =
            ViewModelProviders.of(this).get(com.braderio.rebate.business.category.CategoryViewModel::class.java)

    /**
     * The !! fails on a good without a title.
     */
    private fun titleOf(good: com.braderio.rebate.entity.GoodEntity) = good.title!!

    @Test
    fun theBannerOpensAThemePageWithTheGoodsOfItsColumn() {
        val home = column()
        list(home).scrollToPosition(0)
        settle()
        val banner = list(home).findViewById<BGABanner>(R.id.banner_item_active_banner)
        (banner.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        val theme = follow<ThemeActivity>(home.activity!!)
        val tab = theme.supportFragmentManager.fragments.filterIsInstance<TabFragment>().single()
        // The theme page must list every r_brand good, not only a first page of them.
        idleUntil { settle(); tab.view != null && goods(tab).size == goodsOf("r_brand").size }
        assertEquals("数码好物", theme.title)
        assertEquals(goodsOf("r_brand").map(::title), goods(tab))
    }
}
