/*
 * Robolectric tests that drive the search screens from tap to result against the fake server held
 * by BackendRule. couponTab starts the app on the coupon-search tab and hands back the main
 * activity with that tab's root view. The search extension types a query and taps the search
 * button. Each step waits with idleUntil or runUntil for asynchronous loads before it asserts.
 * follow yields the next screen of the given type started from the one passed, so each test walks
 * from screen to screen in the order a user would.
 */
package com.braderio.rebate.business.search

import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.QuickRegisterActivity
import com.braderio.rebate.business.coupon.SearchHelperActivity
import com.braderio.rebate.business.detail.settle
import com.braderio.rebate.business.main.MainActivity
import com.braderio.rebate.business.widget.FlowLayout
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.runUntil
import com.braderio.rebate.selectTab
import com.braderio.rebate.server.SearchApi
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.braderio.util.Prefs
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import com.braderio.rebate.business.coupon.SearchFragment as CouponSearchFragment

@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    @get:Rule val backend = BackendRule()

    private val app = RuntimeEnvironment.getApplication()

    /** The app started on the coupon-search tab. */
    private fun couponTab(): Pair<MainActivity, View> {
        val main = startApp()
        selectTab(main, 2)
        // single() fails unless exactly one coupon SearchFragment is attached, and view!! needs
        // that fragment's view to exist after the tab switch.
        return main to main.supportFragmentManager.fragments.filterIsInstance<CouponSearchFragment>().single().view!!
    }

    private fun SearchActivity.search(text: String) {
        findViewById<EditText>(R.id.et_search_activity_search).setText(text)
        findViewById<View>(R.id.tv_search_activity_search).performClick()
    }

    @Test
    fun theCouponTabShowsHotKeywordsAndGoodsOpensSearchAndScrollsBackToTop() {
        val (main, tab) = couponTab()
        val list = tab.findViewById<RecyclerView>(R.id.rv_fragment_search)
        // Ten hot-keyword chips and one page of 20 goods; after autoLoadMore the count of 40 means
        // the second page was appended, not swapped in.
        idleUntil { tab.findViewById<FlowLayout>(R.id.flow_hot_fragment_search).childCount == 10 && list.adapter!!.itemCount == 20 }
        assertEquals("今日共有31张优惠券", tab.findViewById<TextView>(R.id.tv_count_fragment_search).text)
        tab.findViewById<SmartRefreshLayout>(R.id.sm_fragment_search).autoLoadMore()
        idleUntil { list.adapter!!.itemCount == 40 }

        list.scrollToPosition(30)
        // The scroll only takes effect at the next layout, so the test waits for it before tapping
        // the up button, which must bring the first visible row back to 0.
        idleUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 }
        main.findViewById<View>(R.id.iv_up_activity_main).performClick()
        idleUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }

        tab.findViewById<View>(R.id.tv_search_fragment_search).performClick()
        follow<SearchActivity>(main)
    }

    @Test
    fun searchSuggestsKeepsHistoryNewestFirstClearsItAndRefusesAnEmptyQuery() {
        val (main, tab) = couponTab()
        tab.findViewById<View>(R.id.tv_search_fragment_search).performClick()
        val search = follow<SearchActivity>(main)
        val suggestions = search.findViewById<RecyclerView>(R.id.rv_search_activity_search)
        search.findViewById<EditText>(R.id.et_search_activity_search).setText("连衣")
        // Typing alone, without tapping search, shows the suggestion list; three matches for this
        // prefix, the same three SearchRulesTest expects.
        idleUntil { suggestions.visibility == View.VISIBLE && suggestions.adapter!!.itemCount == 3 }

        val history = search.findViewById<FlowLayout>(R.id.flow_his_activity_search)
        search.search("连衣")
        // The query reaches the results screen through the "search_str" extra of the started
        // intent.
        assertEquals("连衣", startedIntents(search).last().getStringExtra("search_str"))
        runUntil { history.childCount == 1 } // the clock moves on: the next keyword is newer
        search.search("羽绒服")
        idleUntil { history.childCount == 2 && (history.getChildAt(0) as TextView).text == "羽绒服" }
        // Called for its effect on the started-intent list, so the check after the empty query
        // below sees only what that query started.
        startedIntents(search)

        search.search("")
        // An empty query shows a toast and starts no screen.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        assertTrue(startedIntents(search).isEmpty())

        search.findViewById<View>(R.id.iv_clean_activity_search).performClick()
        // The clean icon asks for confirmation first, and history is emptied only once the
        // dialog's confirm button is tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_common_dialog).performClick()
        idleUntil { history.childCount == 0 }
    }

    @Test
    fun resultsFollowSortAndCouponFilterPageOnAskAFailedPageAgainAndShowTheEmptyState() {
        var fail = true
        // Only the first request for page 2 throws; it also clears fail, so the retry and every
        // later request get the normal answer.
        backend.server.route("search/goodsSearch.action") {
            if (fail && it.param("pageNo") == "2") { fail = false; throw IOException("down") }
            SearchApi.search(it)
        }
        val (main, tab) = couponTab()
        tab.findViewById<View>(R.id.tv_search_fragment_search).performClick()
        follow<SearchActivity>(main).search("新款")
        val detail = follow<SearchDetailActivity>(main)
        val results = detail.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
        // The goods are read from the fragment's own SearchViewModel, so the checks look at the
        // loaded data rather than at rows on screen.
        val goods = ViewModelProviders.of(results).get(SearchViewModel::class.java).goods
        idleUntil { goods.size == 20 }
        results.view!!.findViewById<RecyclerView>(R.id.rv_fragment_common).scrollBy(0, 400)
        val refresh = results.view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_common)
        repeat(2) { refresh.autoLoadMore(); idleUntil { !refresh.isLoading } } // page 2 fails, then comes
        // 20 from page 1 plus 4 from the retried page 2; the failed attempt added nothing.
        assertEquals(24, goods.size)

        detail.findViewById<TextView>(R.id.tv_price_view_filter).performClick()
        // Sorting by price reloads from page 1, so the list drops back to 20, in ascending
        // countPrice.
        idleUntil { goods.size == 20 && goods.map { it.countPrice!!.toDouble() }.let { it == it.sorted() } }
        results.view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_common).autoLoadMore() // the sort started anew: it pages on
        idleUntil { goods.size == 24 }
        detail.findViewById<CheckBox>(R.id.cb_coupon_activity_search_detail).isChecked = true
        // With the coupon box checked, every good shown carries a coupon amount above zero.
        idleUntil { goods.isNotEmpty() && goods.all { it.couponAmount > 0 } }

        detail.findViewById<View>(R.id.tv_dir_view_filter).performClick() // two a row, then without the coupon filter
        detail.findViewById<CheckBox>(R.id.cb_coupon_activity_search_detail).isChecked = false
        val list = results.view!!.findViewById<RecyclerView>(R.id.rv_fragment_common)
        // A bound holder at position 3 with a name view shows the new layout has drawn its rows.
        runUntil { goods.size == 20 && list.findViewHolderForAdapterPosition(3)?.itemView?.findViewById<TextView>(R.id.tv_name_item_search_good) != null }

        val suggestions = detail.findViewById<RecyclerView>(R.id.rv_search_activity_search_detail)
        // Suggestions live in the activity's view model, apart from the fragment's goods.
        val keyWords = ViewModelProviders.of(detail).get(SearchViewModel::class.java).keyWords
        detail.findViewById<EditText>(R.id.et_search_activity_search_detail).setText("连衣裙")
        // the answer for the typed text (the opening query's answer may show the list already)
        idleUntil { suggestions.visibility == View.VISIBLE && keyWords.isNotEmpty() && keyWords.all { it.contains("连衣裙") } }
        detail.findViewById<View>(R.id.tv_search_activity_search_detail).performClick()
        idleUntil { goods.isNotEmpty() && goods.all { it.title!!.contains("连衣裙") } }
        Thread.sleep(300) // time for a suggestion answer, had the search asked for one
        settle()
        // After the search the suggestion list must be hidden and stay hidden.
        assertEquals(View.GONE, suggestions.visibility)

        detail.findViewById<EditText>(R.id.et_search_activity_search_detail).setText("不存在的商品")
        detail.findViewById<View>(R.id.tv_search_activity_search_detail).performClick()
        val empty = results.view!!.findViewById<View>(R.id.no_search)
        // A query with no match shows the empty-state view with its tip instead of a list.
        idleUntil { empty.visibility == View.VISIBLE }
        assertEquals("没有找到相关商品", empty.findViewById<TextView>(R.id.tv_tip_no_search).text)
    }

    /**
     * Puts plain text on the system clipboard, where the app reads it when it next starts.
     */
    private fun copy(text: String) = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(null, text))

    @Test
    fun copiedGoodsTextIsSearchedAndACopiedInviteCodeOffersRegistration() {
        copy("复制这条【新款连衣裙】￥Ab12Cd34￥打开手机淘宝")
        var main = startApp()
        val smart = follow<SmartSearchActivity>(main)
        // This fragment sits on the platform fragment manager; the invite case below uses the
        // support one.
        idleUntil { smart.fragmentManager.findFragmentByTag("")?.view != null }
        smart.fragmentManager.findFragmentByTag("").view.findViewById<View>(R.id.tv_search_view_search).performClick()
        val detail = follow<SearchDetailActivity>(smart)
        val goods = ViewModelProviders.of(detail.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single())
                .get(SearchViewModel::class.java).goods
        idleUntil { goods.size == 1 }
        // The copied text wraps a title in brackets, and the search for it finds the one good with
        // that title.
        assertEquals("新款连衣裙", goods[0].title)

        copy("好友邀请你注册▶RB10001◀领取新人红包")
        main = startApp()
        val invite = follow<SmartSearchActivity>(main)
        // The code between the markers is stored in preferences before the screen is shown.
        assertEquals("RB10001", Prefs.getString(app, "sp_invite_code", ""))
        idleUntil { invite.supportFragmentManager.findFragmentByTag("")?.view != null } // beside Glide's own fragment
        invite.supportFragmentManager.findFragmentByTag("")!!.view!!.findViewById<View>(R.id.iv_view_ad).performClick()
        // last picks the newest intent for QuickRegisterActivity, which carries the code in its
        // "search_str" extra.
        assertEquals("RB10001", startedIntents(invite).last { it.component!!.className == QuickRegisterActivity::class.java.name }
                .getStringExtra("search_str"))

        copy("好友邀请你注册◀RB10002▶领取新人红包") // markers the wrong way round: no code to read, the screen closes
        assertTrue(follow<SmartSearchActivity>(startApp()).isFinishing)
    }

    @Test
    fun theHelpButtonShowsTheSearchHelp() {
        val (main, tab) = couponTab()
        tab.findViewById<View>(R.id.tv_help_fragment_search).performClick()
        // The help tap shows a dialog; the test waits for its button to exist before tapping it.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_now_view_search_ad) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_now_view_search_ad).performClick()
        assertEquals("搜索帮助", follow<SearchHelperActivity>(main).title)
    }
}
