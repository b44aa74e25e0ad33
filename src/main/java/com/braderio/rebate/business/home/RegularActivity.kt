/*
 * Shows a paged list of goods for the "regular_id" extra. Two goods adapters share the view
 * model's goods list, and only one of them at a time sits in a DelegateAdapter after a placeholder
 * adapter and a back-to-top adapter. The sort, layout, category, refresh and load-more controls
 * all lead to loadData. loadData sends the page index, sortBy, typeId and price range held on the
 * activity, then refreshes both adapters.
 */
package com.braderio.rebate.business.home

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
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.FakeAdapter
import com.braderio.rebate.business.adapter.GoodHorizontalAdapter
import com.braderio.rebate.business.adapter.HomeGoodAdapter
import com.braderio.rebate.business.adapter.TopAdapter
import com.braderio.rebate.business.category.CategoryViewModel
import com.braderio.rebate.business.search.SearchActivity
import com.braderio.rebate.business.widget.dialog.CategoryPickerDialog
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.util.subscribeObservable
import com.braderio.rebate.util.autoDispose
import kotlinx.android.synthetic.main.activity_category.*

/**
 * Lists the goods of the regular passed in the "regular_id" extra, with sorting,
 * a switchable list/grid layout and an optional category and price filter.
 */
class RegularActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel::class.java)
        title = intent.getStringExtra("title_txt")
        regular_id = intent.getStringExtra("regular_id")
        hideSort = intent.getBooleanExtra("hideSort", false)
        needClassify = intent.getIntExtra("need_classify", 0)
        // Only 2 selects the two-item (grid) start and HomeGoodAdapter; any other value starts
        // with GoodHorizontalAdapter.
        targetWay = intent.getIntExtra("good_dir", 1)
        titleBar.rightImageButton.setImageResource(R.drawable.ic_regular_search)
        fv_activity_category.visibility = if (hideSort) View.GONE else View.VISIBLE
        fv_activity_category.setDefaultDir(if (targetWay == 2) Filter.STATUS_TWO_ITEM else Filter.STATUS_ONE_ITEM)
        // Must run before initListen: autoRefresh there leads to loadData, whose callback notifies
        // both lateinit adapters.
        initAdapter()
        initListen()
    }


    private fun initListen() {
        // The !! throws if the filter view ever passes null.
        fv_activity_category.setOnFilterListen { setOrder(it!!) }
        fv_activity_category.setDirectionListen { setDir(it!!) }
        if (needClassify == 1){
            fv_activity_category.setCategoryListen {
                // The picker opens on the current typeId; confirming stores the new type and price
                // range and reloads from page 1.
                CategoryPickerDialog.instance().setCategory(typeId)
                        .setConfirmListener({ typeId, lowPrice, highPrice ->
                            this.typeId = typeId
                            this.highPrice = highPrice
                            this.lowPrice = lowPrice
                            // Resetting the filter view and clearing sortBy keeps the shown sort
                            // in step with what the next request sends.
                            fv_activity_category.reset()
                            sortBy = null
                            loadData(true)
                        }).show(supportFragmentManager, "")
            }
        }
        sm_activity_category.setOnLoadMoreListener {
            loadData(false)
        }
        sm_activity_category.setOnRefreshListener {
            fv_activity_category.reset()
            sortBy = null
            loadData(true)
        }
        sm_activity_category.autoRefresh()
        titleBar.rightImageButton.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
    }

    // The price bounds stay 0f until the category picker is confirmed, and are sent unchanged with
    // every page request.
    private var highPrice = 0f
    private var lowPrice = 0f
    private lateinit var adapter: HomeGoodAdapter
    private lateinit var viewModel: CategoryViewModel
    private var sortBy: String? = null
    private var needClassify = 0
    private var hideSort: Boolean = false
    private var regular_id: String = ""
    // Starts true so the first layout switch reads the visible positions. A vertical scroll sets
    // it again, and setDir clears it, so toggling twice without scrolling reuses the saved
    // positions.
    private var isChanged: Boolean = true
    // One-based page number, reset by a clearing load.
    private var index = 1
    private lateinit var delegateAdapter: DelegateAdapter
    // Order matters: placeholder, then back-to-top, then exactly one goods adapter; setDir
    // rebuilds it the same way.
    private val adapters: ArrayList<DelegateAdapter.Adapter<*>> = ArrayList()
    private lateinit var toTopAdapter: TopAdapter
    private var typeId: String = ""
    private lateinit var fakeAdapter: FakeAdapter
    private var targetWay: Int = 1
    private lateinit var goodHorizontalAdapter: GoodHorizontalAdapter
    private fun initAdapter() {
        // Both adapters wrap the same viewModel.goods list, so switching layout shows the loaded
        // goods without a new request.
        adapter = HomeGoodAdapter(viewModel.goods)
        goodHorizontalAdapter = GoodHorizontalAdapter(viewModel.goods)
        toTopAdapter = TopAdapter()
        fakeAdapter = FakeAdapter()
        adapters.add(fakeAdapter)
        adapters.add(toTopAdapter)
        if (targetWay != 2) {
            adapters.add(goodHorizontalAdapter)
        } else {
            adapters.add(adapter)
        }
        val manager = VirtualLayoutManager(this)
        rv_activity_category.layoutManager = manager
        rv_activity_category.isNestedScrollingEnabled = false
        delegateAdapter = DelegateAdapter(manager,true)
        delegateAdapter.setAdapters(adapters)
        rv_activity_category.adapter = delegateAdapter
        toTopAdapter.setOnClickListener {
            rv_activity_category.smoothScrollToPosition(0)
        }
        rv_activity_category.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only vertical movement counts as a scroll for setDir's position capture.
                if (dy != 0){
                    isChanged = true
                }
            }
        })
        toTopAdapter.setOnClickListener { rv_activity_category.smoothScrollToPosition(0) }
    }

    // A clearing load restarts at page 1, which may page on again; otherwise the page is advanced
    // before the request (and turned back if it fails).
    fun loadData(clear: Boolean) {
        if (clear) {
            index = 1
            sm_activity_category.setNoMoreData(false)
        } else {
            index++
        }
        // With no regular id, the spinners stop and the empty view shows without any request;
        // index has still been moved above.
        if (TextUtils.isEmpty(regular_id)) {
            sm_activity_category.finishRefresh()
            sm_activity_category.finishLoadMore()
            no_good_view.visibility = View.VISIBLE
            iv_tip_no_search.setImageResource(R.drawable.ic_no_good)
            tv_tip_no_search.text = getString(R.string.label_no_good)
            return
        }
        // The view model gets clear along with the page and filters; the UI only notifies adapters
        // afterwards.
        subscribeObservable(viewModel.loadGoods(regular_id, index, sortBy, typeId, lowPrice, highPrice, clear).autoDispose(this), { response ->
            sm_activity_category.finishRefresh()
            sm_activity_category.finishLoadMore()
            hideLoading()
            if (response.code == 1) {
                // A short page is taken as the last one. For example, 12 items ends load-more,
                // while exactly 20 leaves it on until a later page comes back short.
                if (response.data.size < 20) {
                    sm_activity_category.finishLoadMoreWithNoMoreData()
                }
                // Both adapters are notified because either may be the one attached at this
                // moment.
                adapter.notifyDataSetChanged()
                goodHorizontalAdapter.notifyDataSetChanged()
                if (clear){
                    rv_activity_category.smoothScrollToPosition(0)
                }
                // The empty view only shows when a first page is empty; an empty later page leaves
                // the current list visible.
                if (response.data.isEmpty() && clear) {
                    no_good_view.visibility = View.VISIBLE
                    iv_tip_no_search.setImageResource(R.drawable.ic_no_good)
                    tv_tip_no_search.text = getString(R.string.label_no_good)
                } else {
                    no_good_view.visibility = View.GONE
                }
            } else {
                // A response code other than 1 shows the server message and leaves the list as it
                // is.
                ToastUtils.show(response.msg)
            }
        }, {
            ToastUtils.showResource(R.string.net_error)
            // The page failed: the next load asks for it again.
            if (!clear) index--
            println("net error" + it.message)
            sm_activity_category.finishRefresh()
            sm_activity_category.finishLoadMore()
            hideLoading()
        })
    }

    // A new sort restarts from page 1 with the loading indicator. Both callbacks of loadData hide
    // that indicator again.
    private fun setOrder(filter:Filter){
        sortBy = filter.sort
        showLoading()
        loadData(true)
    }

    private var lastPosition = 0
    private var firstPosition = 0
    // Swaps the goods adapter to match filter.status and tries to keep the user near the same
    // place. Positions are read only if the list scrolled since the last switch. If neither
    // layout-manager check matches, the previous values stay.
    private fun setDir(filter: Filter) {
        if (isChanged){
            if (rv_activity_category.layoutManager is LinearLayoutManager){
                lastPosition = (rv_activity_category.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                firstPosition = (rv_activity_category.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            }else if (rv_activity_category.layoutManager is GridLayoutManager){
                lastPosition = (rv_activity_category.layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition()
                firstPosition = (rv_activity_category.layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition()
            }
        }
        // The list is rebuilt in the same order as initAdapter, so the goods adapter always stays
        // third.
        adapters.clear()
        adapters.add(fakeAdapter)
        adapters.add(toTopAdapter)
        if (filter.status == Filter.STATUS_ONE_ITEM) {
            adapters.add(goodHorizontalAdapter)
        } else {
            adapters.add(adapter)
        }
        delegateAdapter.setAdapters(adapters)
        // A first visible position of 0 means the list is at the top, so the target is forced to
        // 0. For example, first 0 and last 5 scroll to 0, while first 4 and last 9 scroll to 9.
        if (firstPosition == 0){
            lastPosition = 0
        }
        println(lastPosition)
        rv_activity_category.smoothScrollToPosition(lastPosition)
        // Cleared so a further toggle without scrolling uses the positions just saved, rather than
        // reading the new layout.
        isChanged = false
    }
}
