/*
 * Drives the category tab end to end against the local backend that BackendRule runs. The test
 * pads the catalogue with copies of one good and makes the page-2 search route fail twice. It then
 * goes from the tab's two FlowLayout rows into CategoryActivity. Throughout, it reads the
 * CategoryViewModel list that the screen fills while it pages and sorts.
 */
package com.braderio.rebate.business.category

import android.arch.lifecycle.ViewModelProviders
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.FlowLayout
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.server.Call
import com.braderio.rebate.server.SearchApi
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun theCategoryTabOpensACategoryWithItsGoodsSortableAndPagedAskingAFailedPageAgain() {
        val goods = backend.server.store.array("goods", "goods")
        val jacket = goods.map { it.asJsonObject }.first { it["categoryId"].asString == "t_men_1" }
        // The 17 copies keep the jacket's category, so the chosen second category holds more than
        // one page of 20. The full list the test expects is 23 goods: 20 on the first page and 3
        // on the second.
        repeat(17) { goods.add(jacket.deepCopy().apply { addProperty("dataId", "jacket$it") }) }
        // Each page-2 request takes the head of this list. The first request throws an IOException
        // and the second answers with it.fail. Once both are used up, page 2 is served by
        // SearchApi.categoryGoods.
        val failures = mutableListOf<(Call) -> Any>({ throw IOException("down") }, { it.fail("busy") })
        backend.server.route("goods/secondCategorySearch.action") {
            if (it.param("pageNo") == "2" && failures.isNotEmpty()) failures.removeAt(0)(it) else SearchApi.categoryGoods(it)
        }
        val main = startApp()
        selectTab(main, 1)
        val tab = main.supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().single().view!!
        val menu = tab.findViewById<FlowLayout>(R.id.flow_menu_fragment_category)
        val second = tab.findViewById<FlowLayout>(R.id.flow_second_fragment_category)
        // The rows fill in only after the menu request answers: four top categories and two second
        // ones.
        idleUntil { menu.childCount == 4 && second.childCount == 2 }
        assertEquals("女装", (menu.getChildAt(0) as TextView).text)
        menu.getChildAt(1).performClick()
        idleUntil { (second.getChildAt(0) as TextView).text == "夹克·裤装" }

        second.getChildAt(0).performClick()
        val category = follow<CategoryActivity>(main)
        assertEquals("夹克·裤装", category.title)
        // This is the same view model instance the activity uses, so the list grows as the screen
        // loads pages.
        val shown = ViewModelProviders.of(category).get(CategoryViewModel::class.java).goods
        val refresh = category.findViewById<SmartRefreshLayout>(R.id.sm_activity_category)
        idleUntil { shown.size == 20 }
        repeat(3) { refresh.autoLoadMore(); idleUntil { !refresh.isLoading } } // a network error, a refusal, then page 2
        assertEquals(23, shown.size)
        assertTrue(shown.all { it.title!!.contains("夹克") || it.title!!.contains("牛仔裤") || it.title!!.contains("羽绒服") })
        assertTrue(refresh.isNoMoreData)

        category.findViewById<TextView>(R.id.tv_price_view_filter).performClick()
        // The price filter reloads from the first page. The wait ends when 20 goods are shown in
        // non-decreasing countPrice order.
        idleUntil { shown.size == 20 && shown.map { it.countPrice!!.toDouble() }.let { it == it.sorted() } }
        assertTrue(refresh.autoLoadMore()) // the sort started the list anew: it pages on
        // Both failures are already spent, so this page 2 succeeds and brings the list back to 23.
        idleUntil { shown.size == 23 }
    }
}
