/*
 * Shows the goods similar to the one passed in by the launching intent, in a single RecyclerView
 * made of stacked delegate adapters: the good itself, a tip, a sort bar, a back-to-top item and
 * one goods list. Pages come from CollectViewModel.similarity, which fills viewModel.similarGoods,
 * the list both goods adapters read. The sort bar's callbacks drive the rest: an order change
 * reloads from the first page, and a layout change swaps which goods adapter sits in the last
 * slot, then scrolls back near the items that were in view.
 */
package com.braderio.rebate.business.collect

import io.reactivex.functions.Consumer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.GoodHorizontalAdapter
import com.braderio.rebate.business.adapter.HomeGoodAdapter
import com.braderio.rebate.business.adapter.NormalSortAdapter
import com.braderio.rebate.business.adapter.OneGoodAdapter
import com.braderio.rebate.business.adapter.SimilarTipAdapter
import com.braderio.rebate.business.adapter.TopAdapter
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import kotlinx.android.synthetic.main.activity_similar.*

/**
 * desc：同款（相似）商品列表页面
 */
class SimilarActivity : TitleBarActivity() {

    // Completely visible positions captured in setDir, reused as the scroll target after the goods
    // layout is switched.
    private var firstPosition = 0
    private var sortBy: String? = null
    // Page counter: reset to 1 on a clearing load and increased by one on each load-more.
    private var index = 1
    private var lastPosition = 0
    private lateinit var adapter: HomeGoodAdapter
    private lateinit var viewModel: CollectViewModel
    private lateinit var good: Detail
    private lateinit var delegateAdapter: DelegateAdapter
    private val adapters = ArrayList<DelegateAdapter.Adapter<*>>()
    private val sortAdapter = NormalSortAdapter()
    private lateinit var oneGoodAdapter: OneGoodAdapter
    private lateinit var goodHorizontalAdapter: GoodHorizontalAdapter
    private var tipAdapter: SimilarTipAdapter = SimilarTipAdapter()
    // Starts true and turns true again after any vertical scroll; setDir clears it, so visible
    // positions are re-read only when the list has moved since the last switch.
    private var isChanged = true
    private lateinit var toTopAdapter: TopAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_similar)

        viewModel = ViewModelProviders.of(this).get(CollectViewModel::class.java)

        setTitle(getString(R.string.label_get_similar))
        // The launching intent must carry a Detail under this key, otherwise this cast throws and
        // the screen cannot open.
        good = intent.getSerializableExtra("good_detail") as Detail
        oneGoodAdapter = OneGoodAdapter(good)

        initAdapter()
        initListen()
    }

    private fun initListen() {
        sm_activity_similar.setEnableRefresh(false)

        // Pull-to-refresh is off, so load-more is the only user-driven fetch; the first page is
        // loaded right away with clear set.
        sm_activity_similar.setOnLoadMoreListener(OnLoadMoreListener { loadData(false) })
        loadData(true)

    }

    private fun initAdapter() {
        sortAdapter.setStatus(Filter.STATUS_ONE_ITEM)
        // Both list adapters take viewModel.similarGoods; only one of them is attached at a
        // time.
        adapter = HomeGoodAdapter(viewModel.similarGoods)
        goodHorizontalAdapter = GoodHorizontalAdapter(viewModel.similarGoods)
        toTopAdapter = TopAdapter()

        // The order fixes each slot: good 0, tip 1, sort bar 2, back-to-top 3, goods list 4.
        // setDir relies on the goods list being last at index 4.
        adapters.add(oneGoodAdapter)
        adapters.add(tipAdapter)
        adapters.add(sortAdapter)
        adapters.add(toTopAdapter)
        // The horizontal list goes in first to match the STATUS_ONE_ITEM status given to the sort
        // bar above.
        adapters.add(goodHorizontalAdapter)


        val layoutManager = VirtualLayoutManager(this)
        rv_activity_similar.layoutManager = layoutManager
        rv_activity_similar.isNestedScrollingEnabled = false

        delegateAdapter = DelegateAdapter(layoutManager, true)
        delegateAdapter.setAdapters(adapters)

        rv_activity_similar.adapter = delegateAdapter

        //list滑到top时候处理
        toTopAdapter.setCallback { rv_activity_similar.smoothScrollToPosition(0) }

        //滚动后标记需要重新记录可见位置
        rv_activity_similar.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only vertical movement counts; a horizontal-only scroll keeps the stored
                // positions.
                if (dy != 0) {
                    isChanged = true
                }
            }
        })

        //滚动
        toTopAdapter.setCallback { rv_activity_similar.smoothScrollToPosition(0) }
        //监听切换展示方式和排序的按钮
        sortAdapter.setDirCallback({ setDir(it!!) })
        sortAdapter.setOrderCallback({ setOrder(it!!) })
    }

    // A clearing load starts the list over and scrolls to the top; otherwise the next page is
    // requested and appended through the view model.
    fun loadData(clear: Boolean) {
        if (clear) index = 1
        else index++

        autoDispose(viewModel.similarity(good.dataId, sortBy, clear), this).subscribeObservable(
                Consumer<Response<List<GoodEntity>>> {
                    sm_activity_similar.finishLoadMore()
                    finishAnimation()
                    if (it.code == 1) {
                        // A page shorter than 20 items is taken as the last one; for example, 12
                        // results make the footer show there is nothing more to load.
                        if (it.data.size < 20) {
                            sm_activity_similar.finishLoadMoreWithNoMoreData()
                        }
                        // Both adapters read the same list and either may be the attached one, so
                        // both are notified.
                        adapter.notifyDataSetChanged()
                        goodHorizontalAdapter.notifyDataSetChanged()
                        if (clear) rv_activity_similar.smoothScrollToPosition(0)
                        // The empty view is shown only when a clearing load returns nothing; an
                        // empty later page leaves the loaded goods visible.
                        if (it.data.isEmpty() && clear) {
                            no_good__activity_similar.visibility = View.VISIBLE
                            tv_tip_no_search.text = getString(R.string.label_no_similar)
                        } else no_good__activity_similar.visibility = View.GONE

                    } else ToastUtils.show(it.msg)


                },
                Consumer<Throwable> {
                    // Errors also stop the load-more footer and the animation, so the screen does
                    // not stay in a loading state.
                    ToastUtils.showResource(R.string.net_error)
                    println("net error" + it.message)
                    sm_activity_similar.finishLoadMore()

                    finishAnimation()
                })
    }

    private fun setOrder(filter: Filter) {
        //排序发生改变后，滚到首部，刷新API
        sortBy = filter.sort
        // A new order always reloads from the first page, dropping earlier pages.
        startAnimation()
        loadData(true)
    }

    private fun setDir(filter: Filter) {
        if (isChanged) {
            //滚动过后才重新记录可见item位置
            if (rv_activity_similar.layoutManager is LinearLayoutManager) {
                lastPosition = (rv_activity_similar.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                firstPosition = (rv_activity_similar.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            } else if (rv_activity_similar.layoutManager is GridLayoutManager) {
                lastPosition = (rv_activity_similar.layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition()
                firstPosition = (rv_activity_similar.layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition()
            }
        }
        // Drops whichever goods adapter fills slot 4, then appends the one for the chosen layout
        // in the same slot.
        adapters.removeAt(4)

        if (filter.status == Filter.STATUS_ONE_ITEM) {
            adapters.add(goodHorizontalAdapter)
        } else {
            adapters.add(adapter)
        }
        // Setting the list again makes the delegate adapter rebuild its layout helpers for the new
        // set.
        delegateAdapter.setAdapters(adapters)

        sortAdapter.setStatus(filter.status)
        //如果是存在top
        if (firstPosition == 0) lastPosition = 0
        println(lastPosition)
        rv_activity_similar.smoothScrollToPosition(lastPosition)
        isChanged = false

    }
}
