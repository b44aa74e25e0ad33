/*
 * Shows paged product search results in one RecyclerView and lets the user switch between two list
 * layouts for the same results. The fragment reads its query from its arguments and builds the
 * view model and adapters in onViewCreated. Every search, filter, refresh and load-more goes
 * through loadData, which asks SearchViewModel for a page and then updates the empty-state views,
 * the adapters and the SmartRefreshLayout. setOrder, setHasCoupon, search and setDir touch the
 * view model and views, so they must be called only after onViewCreated has run, and
 * setCloseTipListen must be called before any scroll or to-top tap.
 */
package com.braderio.rebate.business.search

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.adapter.FakeAdapter
import com.braderio.rebate.business.adapter.SearchGoodAdapter
import com.braderio.rebate.business.adapter.SearchHorizontalAdapter
import com.braderio.rebate.business.adapter.TopAdapter
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.entity.Good
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.requireView
import com.braderio.rebate.util.subscribeProxy
import io.reactivex.functions.Consumer

class SearchFragment : BaseFragment() {
    companion object {
        val QUERY = "tab_type"
        /**
         * Puts the query under the QUERY key, and initAdapter reads it back with arguments!!, so a
         * fragment made any other way fails there.
         */
        fun newInstance(query: String): SearchFragment {
            val searchFragment = SearchFragment()
            val bundle = Bundle()
            bundle.putString(QUERY, query)
            searchFragment.arguments = bundle
            return searchFragment
        }
    }

    private lateinit var viewModel: SearchViewModel
    private lateinit var adapter: SearchGoodAdapter
    private lateinit var horizontalAdapter: SearchHorizontalAdapter
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var toTopAdapter: TopAdapter
    private val adapters = ArrayList<DelegateAdapter.Adapter<*>>()
    private lateinit var query: String
    /**
     * Null leaves the sort order out of the request; search() clears it back to null.
     */
    private var sortBy: String? = null
    private var hasCoupon: Boolean? = null

    /**
     * Page number sent to the view model; loadData resets it to 1 on a cleared load and raises it
     * by one for each load-more.
     */
    private var index: Int = 1

    /**
     * Time of the previous onScrolled callback, used to throttle calls to listen.
     */
    private var lastScrollTime = 0L

    /**
     * Scroll positions saved by setDir. isChanged is true until setDir runs, and a later vertical
     * scroll sets it again, so switching layouts twice without scrolling reuses the old positions.
     */
    private var lastPosition = 0
    private var firstPosition = 0
    private var isChanged = true

    /**
     * Called with true on a downward scroll and with false when scrolling up, at the top, or after
     * a to-top tap; being lateinit, it throws if used before setCloseTipListen.
     */
    private lateinit var listen: (Boolean) -> Unit

    public fun setCloseTipListen(listen: (Boolean) -> Unit) {
        this.listen = listen
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rv_common, container, false)
    }

    private lateinit var mLayoutManager: VirtualLayoutManager

    fun setOrder(filter: Filter) {
        sortBy = filter.sort
        loadData(true)
    }

    /**
     * False is stored as null, so the coupon filter is left out of the request rather than sent as
     * false.
     */
    fun setHasCoupon(hasCoupon: Boolean) {
        this.hasCoupon = if (hasCoupon) {
            true
        } else null
        loadData(true)
    }

    /**
     * Clears any chosen sort order, then runs a fresh search from page 1.
     */
    fun search(query: String) {
        this.query = query
        index = 1
        sortBy = null
        loadData(true)
    }

    /**
     * Swaps the goods adapter for the chosen layout and scrolls back near where the user was.
     */
    fun setDir(dir: Filter) {
        viewModel.setGoodType(dir.status)
        if (isChanged) {
            lastPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
            firstPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition()
        }
        // The goods list sits at index 2, after the placeholder and the to-top adapter
        if (dir.status == Filter.STATUS_ONE_ITEM) {
            delegateAdapter.removeAdapter(2)
            delegateAdapter.addAdapter(horizontalAdapter)
        } else {
            delegateAdapter.removeAdapter(2)
            delegateAdapter.addAdapter(adapter)
        }
        // At the top of the list the target becomes 0, so the scroll below goes to position 1.
        // Otherwise, with lastPosition 7 it goes to 8.
        if (firstPosition == 0) {
            lastPosition = 0
        }
        System.out.println("lastPosition${lastPosition} firstPosition$firstPosition")
        requireView().findViewById<RecyclerView>(ViewIds.rv_fragment_common).smoothScrollToPosition(lastPosition + 1)
        isChanged = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        initListen()
    }

    /**
     * Relies on the view already existing, since it calls requireView and view!!.
     */
    private fun initAdapter() {
        query = arguments!!.getString(QUERY)
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        toTopAdapter = TopAdapter()
        adapter = SearchGoodAdapter(viewModel.goods)
        horizontalAdapter = SearchHorizontalAdapter(viewModel.goods)
        // The order here is what setDir depends on: placeholder, to-top adapter, then the goods
        // list at index 2. The horizontal layout is shown first.
        adapters.clear()
        adapters.add(FakeAdapter())
        adapters.add(toTopAdapter)
        adapters.add(horizontalAdapter)
        mLayoutManager = VirtualLayoutManager(context!!)
        this.requireView().findViewById<RecyclerView>(ViewIds.rv_fragment_common).layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(ViewIds.rv_fragment_common).isNestedScrollingEnabled = false
        delegateAdapter = DelegateAdapter(mLayoutManager, true)
        delegateAdapter.setAdapters(adapters)
        view!!.findViewById<RecyclerView>(ViewIds.rv_fragment_common).adapter = delegateAdapter
        // Hides the tip through listen before scrolling to the top.
        toTopAdapter.setToTopListener {
            listen(false)
            requireView().findViewById<RecyclerView>(ViewIds.rv_fragment_common).smoothScrollToPosition(0)
        }
    }

    private fun initListen() {
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadData(false)
            }
        })
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                System.out.println("load fresh")
                loadData(true)
            }
        })
        // Starts the first search as soon as the listeners are in place.
        loadData(true)
        view!!.findViewById<Button>(ViewIds.btn_tip_no_search).setOnClickListener {
            loadData(true)
        }
        view!!.findViewById<RecyclerView>(ViewIds.rv_fragment_common).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy != 0) {
                    isChanged = true
                }
                // Only scrolls of more than 10 pixels count, and only when more than 20 ms have
                // passed since the previous callback. With callbacks 16 ms apart and dy 15, listen
                // is not called.
                if (Math.abs(dy) > 10 && System.currentTimeMillis() - lastScrollTime > 20) {
                    listen(dy > 0)
                }

                // Updated on every callback, so the 20 ms gap is measured between callbacks, not
                // between calls to listen.
                lastScrollTime = System.currentTimeMillis()
                // Once the first item is fully visible again, the tip is hidden whatever the
                // scroll direction.
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    listen(false)
                }
            }
        })
    }

    fun loadData(clear: Boolean) {
        // A cleared load restarts at page 1, which may page on again; otherwise the page number is
        // raised before the request is made.
        if (clear) {
            showLoading(getString(R.string.searching))
            index = 1
            view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).setNoMoreData(false)
        } else
            index++
        viewModel.search(query, index, hasCoupon, sortBy, clear).autoDispose(this).subscribeProxy(Consumer<Response<List<Good>>> { response ->
            dismissLoading()
            // Code 500 shows the no-permission message and a refresh button. Tapping the button
            // runs a cleared load.
            if (response.code == 500) {
                view!!.findViewById<View>(ViewIds.no_search).apply {
                    findViewById<TextView>(ViewIds.tv_tip_no_search).setText(getString(R.string.label_no_search_permission))
                    visibility = View.VISIBLE
                }
                view!!.findViewById<Button>(ViewIds.btn_tip_no_search).apply {

                    text = getString(R.string.label_click_fresh)
                    visibility = View.VISIBLE
                }
            } else if (response.code == 1) {
                // Code 1 hides the empty-state view. Any other code shows the no-result message
                // and leaves the button as it was.
                view!!.findViewById<View>(ViewIds.no_search).visibility = View.GONE
            } else {
                view!!.findViewById<View>(ViewIds.no_search).apply {
                    findViewById<TextView>(ViewIds.tv_tip_no_search).setText(getString(R.string.label_no_search_result))
                    visibility = View.VISIBLE
                }
            }
            // Both adapters were built from viewModel.goods, so both are refreshed whichever one
            // is attached.
            adapter.notifyDataSetChanged()
            horizontalAdapter.notifyDataSetChanged()
            if (clear) {
                requireView().findViewById<RecyclerView>(ViewIds.rv_fragment_common).smoothScrollToPosition(0)
            }
            // Both are finished whichever gesture started the load. A cleared load calls
            // setNoMoreData(false) first, so loading more works again after a page of, say, 12
            // items has ended it.
            view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMore()
            view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishRefresh()
            // A page shorter than 20 items means there are no more results
            if (response.data.size < 20)
                view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMoreWithNoMoreData()
            dismissLoading()
        }, Consumer<Throwable> {
            // Undoes the increment so the next load-more asks for the same page again. A failed
            // request for page 3 leaves index at 2, and the retry requests 3.
            if (!clear) index--
            dismissLoading()
            view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMore()
            view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishRefresh()
            dismissLoading()
            ToastUtils.showResource(R.string.net_error)
        })
    }
}
