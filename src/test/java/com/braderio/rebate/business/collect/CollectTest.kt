/*
 * Tests the favourites screen reached from the Me tab. Each test first signs a user in with
 * signIn, then seeds collected goods both as server records and as local Detail rows. It then
 * opens CollectedActivity through favourites() and checks ordering, edit-mode deletion, sharing,
 * and the paged and sortable similar-goods list.
 */
package com.braderio.rebate.business.collect

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.detail.ShareActivity
import com.braderio.rebate.business.detail.settle
import com.braderio.rebate.business.detail.signIn
import com.braderio.rebate.database.DbHelper
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.idleUntil
import com.braderio.rebate.follow
import com.braderio.rebate.selectTab
import com.braderio.rebate.startApp
import com.braderio.rebate.startedIntents
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CollectTest {
    @get:Rule val backend = BackendRule()
    private val app = RuntimeEnvironment.getApplication()

    /** Collects catalogue goods in the given order (the last is the newest), locally and on the server. */
    private fun collect(vararg dataIds: String) {
        // The records go to the last user in the store, so signIn must run first; with no users,
        // last() throws.
        val records = backend.server.store.array("detail", "records")
        val user = backend.server.store.users().last().asJsonObject
        val goods = dataIds.mapIndexed { i, dataId ->
            val good = backend.server.store.array("goods", "goods").map { it.asJsonObject }.first { it["dataId"].asString == dataId }
            records.add(JsonObject().apply { add("uid", user["id"]); addProperty("gid", good["id"].asString); addProperty("did", dataId) })
            // The time grows with the index (1000, 1001, ...), which is how the order of the
            // arguments makes the last one the newest.
            Detail(dataId = dataId, id = good["id"].asInt, title = good["title"].asString, time = 1000L + i, couponShareUrl = good["couponShareUrl"].asString,
                    shareImg = backend.server.baseUrl() + "detail/#/?id=" + dataId)
        }
        // The rows are written on a separate thread and join() waits for it, so they are stored
        // before favourites() opens the list.
        thread { DbHelper.getInstance().appDataBase.detailDao().insert(goods) }.join()
    }

    /** From the app's start: the Me tab's first entry below the orders, the favourites. */
    private fun favourites(): CollectedActivity {
        val main = startApp()
        selectTab(main, 4)
        val menu = main.findViewById<RecyclerView>(R.id.rv_other_fragment_me)
        // settle() runs the main looper so the menu gets laid out; until then there is no holder
        // at position 0.
        idleUntil { settle(); menu.findViewHolderForAdapterPosition(0) != null }
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val activity = follow<CollectedActivity>(main)
        idleUntil { settle(); activity.findViewById<RecyclerView>(R.id.rv_activity_collected).findViewHolderForAdapterPosition(0) != null }
        return activity
    }

    /**
     * The !! fails the test when the row at that position is not laid out.
     */
    private fun row(activity: CollectedActivity, position: Int) =
            activity.findViewById<RecyclerView>(R.id.rv_activity_collected).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun favouritesAreNewestFirstAndEditModeDeletesTheCheckedRowsAndRecordsUntilEmpty() {
        signIn(backend)
        collect("6000001", "6000002")
        val activity = favourites()
        // 6000002 was collected last, with time 1001, so it is row 0. endsWith allows text in
        // front of the title in the name view.
        listOf("6000002", "6000001").forEachIndexed { position, dataId ->
            val title = backend.server.store.array("goods", "goods").map { it.asJsonObject }.first { it["dataId"].asString == dataId }["title"].asString
            assertTrue(row(activity, position).findViewById<TextView>(R.id.tv_name_item_collect).text.endsWith(title))
        }

        // The title bar's right text turns on edit mode, in which the check-all box and the delete
        // button act on the rows.
        activity.titleBar.rightTextView.performClick()
        activity.findViewById<View>(R.id.check_all_activity_collected).performClick()
        activity.findViewById<View>(R.id.btn_delete_activity_collected).performClick()
        val records = backend.server.store.array("detail", "records")
        // Deletion must reach the server: the wait ends only when no record is left and the empty
        // view shows.
        idleUntil { records.size() == 0 && activity.findViewById<View>(R.id.no_search_activity_collected).visibility == View.VISIBLE }
    }

    @Test
    fun aRowsShareOpensShareActivityWithItsShortLinkAndTaoCode() {
        signIn(backend)
        collect("6000001")
        val activity = favourites()
        row(activity, 0).findViewById<View>(R.id.tv_share_item_collect).performClick()
        idleUntil { org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null }
        // single fails the test if the share screen was started more than once, or not at all.
        val share = startedIntents(activity).single { it.component?.className == ShareActivity::class.java.name }
        assertTrue(share.getStringExtra("good_share_url")!!.startsWith(backend.server.baseUrl() + "suo.im/"))
        assertTrue(share.getStringExtra("good_tao")!!.startsWith("￥"))
    }

    @Test
    fun similarGoodsComePagedAndSortByPrice() {
        val goods = backend.server.store.array("goods", "goods")
        val original = goods.map { it.asJsonObject }.first { it["dataId"].asString == "6000001" }
        // deepCopy keeps categoryId, so all 24 copies count as similar goods. Setting volume to i
        // gives copy23 the volume 23.
        repeat(24) { i -> goods.add(original.deepCopy().apply { addProperty("dataId", "copy$i"); addProperty("volume", i) }) }
        signIn(backend)
        collect("6000001")
        val favourites = favourites()
        row(favourites, 0).findViewById<View>(R.id.tv_like_item_collect).performClick()
        val similar = follow<SimilarActivity>(favourites)
        val viewModel = ViewModelProviders.of(similar).get(CollectViewModel::class.java)
        // These are the goods sharing the collected good's category, less the collected good
        // itself.
        val others = goods.count { it.asJsonObject["categoryId"] == original["categoryId"] } - 1
        idleUntil { viewModel.similarGoods.size == 20 }

        val refresh = similar.findViewById<SmartRefreshLayout>(R.id.sm_activity_similar)
        refresh.autoLoadMore()
        idleUntil { viewModel.similarGoods.size == others }
        // No dataId repeats across the two pages.
        assertEquals(others, viewModel.similarGoods.map { it.dataId }.toSet().size)
        assertEquals(23, viewModel.similarGoods.single { it.dataId == "copy23" }.volume)

        // Lets the list's layout settle before the filter bar is tapped.
        settle()
        similar.findViewById<TextView>(R.id.tv_price_view_filter).performClick()
        idleUntil { viewModel.similarGoods.size == 20 && viewModel.similarGoods.map { it.countPrice!!.toDouble() }.let { it == it.sorted() } }
    }
}
