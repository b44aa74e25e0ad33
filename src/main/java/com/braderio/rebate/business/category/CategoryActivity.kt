/*
 * Shows a paged list of goods for the id passed in the intent, with pull-to-refresh, load-more, a
 * sort filter and a switch between a one-item and a two-item layout. Pages come from
 * CategoryViewModel, which fills the shared goods list that both good adapters display. The layout
 * switch swaps only the last adapter in the DelegateAdapter chain. pageIndex and sortBy are shared
 * between the listeners and loadData. Adapters must be built before listeners, because autoRefresh
 * fires the first load.
 */
package com.braderio.rebate.business.category

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.FakeAdapter
import com.braderio.rebate.business.adapter.GoodHorizontalAdapter
import com.braderio.rebate.business.adapter.HomeGoodAdapter
import com.braderio.rebate.business.adapter.TopAdapter
import com.braderio.rebate.business.search.SearchActivity
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_category.*

class CategoryActivity : BaseTitleActivity() {


    // Set true by any vertical scroll and cleared after a layout switch, so visible positions are
    // captured again only if the user moved since the previous switch.
    private var isChanged = true


    /**
     * 记录状态切换，底部线上的图片排在最后的位置
     */
    private var lastPosition = 0
    /**
     * 记录状态切换，底部线上的图片排在第一的位置
     */
    private var firstPosition = 0

    // One-based page number: raised before a load-more request and lowered again if that request
    // fails.
    private var pageIndex = 1
    // Null requests no sort; pull-to-refresh sets it back to null.
    private var sortBy: String? = null

    private lateinit var delegateAdapter: DelegateAdapter
    // Order is fake, to-top, then exactly one good adapter; rebuildAdapters replaces the whole
    // list.
    private val adapters = ArrayList<DelegateAdapter.Adapter<*>>()
    private var hideSort: Boolean = false
    private var regularId: String = ""
    // 2 selects the two-item adapter; any other value selects the horizontal one.
    private var targetWay: Int = 1

    private lateinit var viewModel: CategoryViewModel

    // Both good adapters wrap the same viewModel.goods list, so either can be swapped in without
    // reloading.
    private lateinit var adapter: HomeGoodAdapter
    private lateinit var goodHorizontalAdapter: GoodHorizontalAdapter
    private lateinit var toTopAdapter: TopAdapter
    private lateinit var fakeAdapter: FakeAdapter



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel::class.java)
        setTitle(intent.getStringExtra("title_txt"))
        regularId = intent.getStringExtra("regular_id")
        hideSort = intent.getBooleanExtra("hideSort", false)
        targetWay = intent.getIntExtra("good_dir", 1)


        titleBar.rightImageButton.setImageResource(R.drawable.ic_regular_search)

        fv_activity_category.visibility = if (hideSort) View.GONE else View.VISIBLE
        // The filter view's starting direction is set to match the adapter that initAdapter picks
        // from targetWay.
        fv_activity_category.setDefaultDir(if (targetWay == 2) Filter.STATUS_TWO_ITEM else Filter.STATUS_ONE_ITEM)

        initAdapter()
        initListen()
    }

    private fun initListen() {
        fv_activity_category.setOnFilterListen {
            applySortFilter(it!!)
        }

        fv_activity_category.setDirectionListen {
            rebuildAdapters(it!!)
        }

        sm_activity_category.setOnLoadMoreListener { loadData(false) }
        // Resets the filter view and clears the sort, so the reloaded first page uses no sort.
        sm_activity_category.setOnRefreshListener {
            fv_activity_category.reset()
            sortBy = null
            loadData(true)
        }

        // This triggers the refresh listener above, which performs the first load.
        sm_activity_category.autoRefresh()

        titleBar.rightImageButton.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }
    }

    private fun initAdapter() {
        adapter = HomeGoodAdapter(viewModel.goods)
        goodHorizontalAdapter = GoodHorizontalAdapter(viewModel.goods)
        toTopAdapter = TopAdapter()
        fakeAdapter = FakeAdapter()

        adapters.add(fakeAdapter)
        adapters.add(toTopAdapter)
        // Mirrors the choice in rebuildAdapters: 2 maps to HomeGoodAdapter, as STATUS_TWO_ITEM
        // does there.
        if (targetWay == 2) {
            adapters.add(adapter)
        } else {
            adapters.add(goodHorizontalAdapter)
        }
        val layoutManager = VirtualLayoutManager(this)
        rv_activity_category.layoutManager = layoutManager
        rv_activity_category.isNestedScrollingEnabled = false
        delegateAdapter = DelegateAdapter(layoutManager, true)
        delegateAdapter.setAdapters(adapters)
        rv_activity_category.adapter = delegateAdapter

        toTopAdapter.setScrollToTop {
            rv_activity_category.smoothScrollToPosition(0)
        }

        // Any vertical movement marks the saved positions as stale for the next layout switch.
        rv_activity_category.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy != 0) {
                    isChanged = true
                }
            }
        })

        toTopAdapter.setScrollToTop {
            rv_activity_category.smoothScrollToPosition(0)
        }
    }


    // On refresh, it resets to page 1 and re-enables load-more. Otherwise it advances the page.
    // For example, after page 3, load-more requests page 4, and a failure or non-1 code returns
    // pageIndex to 3.
    fun loadData(refresh: Boolean) {
        if (refresh) {
            pageIndex = 1
            sm_activity_category.setNoMoreData(false)
        } else {
            pageIndex++
        }

        // With no id, no request is made and the empty view is shown at once.
        if (TextUtils.isEmpty(regularId)) {
            sm_activity_category.finishLoadMore()
            sm_activity_category.finishRefresh()
            no_good_view.visibility = View.VISIBLE
            iv_tip_no_search.setImageResource(R.drawable.ic_no_good)
            tv_tip_no_search.text = getString(R.string.label_no_good)
            return
        }

        // autoDispose ties the subscription to this activity's lifecycle.
        viewModel.loadGoods(regularId, pageIndex, sortBy, refresh).autoDispose(this).subscribeProxy(Consumer {
            sm_activity_category.finishLoadMore()
            sm_activity_category.finishRefresh()
            hideLoading()
            if (it.code == 1) {
                // A page under 20 items is treated as the last: 12 items ends load-more, and a
                // full page of 20 allows another request.
                if (it.data.size < 20) {
                    sm_activity_category.finishLoadMoreWithNoMoreData()
                }
                // Both adapters are notified because either may be the one currently in the chain.
                adapter.notifyDataSetChanged()
                goodHorizontalAdapter.notifyDataSetChanged()

                if (refresh) {
                    rv_activity_category.smoothScrollToPosition(0)
                }

                // The empty view appears only for an empty first page; an empty load-more page
                // hides it.
                if (it.data.isEmpty() && refresh) {
                    no_good_view.visibility = View.VISIBLE
                    iv_tip_no_search.setImageResource(R.drawable.ic_no_good)
                    tv_tip_no_search.text = getString(R.string.label_no_good)
                } else {
                    no_good_view.visibility = View.GONE
                }

            } else {
                if (!refresh) pageIndex--
                ToastUtils.show(it.msg)
            }

        }, Consumer {
            if (!refresh) pageIndex--
            ToastUtils.showResource(R.string.net_error)
            println("net error" + it.message)
            sm_activity_category.finishLoadMore()
            sm_activity_category.finishRefresh()
            hideLoading()
        })
    }

    // Shows the loading indicator, which the load callbacks hide, and restarts from page 1 with
    // the new sort.
    private fun applySortFilter(filter: Filter) {
        sortBy = filter.sort
        showLoading()
        loadData(true)
    }


    /**
     * Filter按钮点击事件
     */
    private fun rebuildAdapters(filter: Filter) {

        // Without scrolling since the last switch, the previous positions are reused, so toggling
        // back and forth returns to the same spot.
        if (isChanged) {
            if (rv_activity_category.layoutManager is LinearLayoutManager) {
                lastPosition = (rv_activity_category.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                firstPosition = (rv_activity_category.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            } else if (rv_activity_category.layoutManager is GridLayoutManager) {
                lastPosition = (rv_activity_category.layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition()
                firstPosition = (rv_activity_category.layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
            }
        }


        adapters.clear()
        adapters.add(fakeAdapter)
        adapters.add(toTopAdapter)
        if (filter.status == Filter.STATUS_ONE_ITEM) {
            adapters.add(goodHorizontalAdapter)
        } else {
            adapters.add(adapter)
        }
        // Setting the full list again makes the DelegateAdapter relayout with the new good adapter
        // in place.
        delegateAdapter.setAdapters(adapters)

        // At the top of the list, the view stays at position 0 instead of jumping to the last
        // visible item.
        if (firstPosition == 0) {
            lastPosition = 0
        }
        println(lastPosition)
        rv_activity_category.smoothScrollToPosition(lastPosition)
        // Only a later scroll makes the next switch capture positions again.
        isChanged = false
    }
}
