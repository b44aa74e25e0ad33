/*
 * Shows one category's goods in a pull-to-refresh RecyclerView, whose sections are adapters held
 * by HomeViewModel and joined by a vlayout DelegateAdapter. A refresh first calls activeDetail.
 * Only a response with code 1 and non-empty data then starts the recommended page and the hot
 * list, while load-more raises the page index and asks for the next recommended page. The page
 * index and the first-response flag are shared by these callbacks, so initAdapter must run before
 * loadData because the callbacks use the lateinit delegateAdapter. Scrolling is turned into
 * FloatFresh and FakeHideTop posts on EventBus, and incoming SearchHide events switch the refresh
 * gesture on or off.
 */
package com.braderio.rebate.business.home

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.business.limit.LimitViewModel
import com.braderio.rebate.business.widget.RebateHeader
import com.braderio.rebate.entity.FakeHideTop
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.entity.FloatFresh
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.SearchHide
import com.braderio.rebate.entity.TabMenu
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TabFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel
    private lateinit var delegateAdapter: DelegateAdapter

    private lateinit var categoryId: String
    private var tabRvChange: Boolean = false
    /**
     * One-based page number sent with each request: reset to 1 on refresh or a new sort, raised by
     * load-more and lowered again when that page fails.
     */
    private var index: Int = 1
    /**
     * True from a refresh until the first successful recommended response has pushed the rebuilt
     * adapters to the delegate.
     */
    private var isFirstSortApi = true

    private lateinit var mLayoutManager: VirtualLayoutManager
    /**
     * Last hide state sent as FakeHideTop, compared with each scroll so that only changes are
     * posted.
     */
    private var lastHide = false
    private var lastHideTime: Long = 0
    /**
     * Running sum of every dy, updated before the throttle check so that skipped callbacks still
     * count.
     */
    private var moveDis: Int = 0
    private var firstPosition: Int = 0
    private var lastPosition: Int = 0
    private lateinit var limitViewModel: LimitViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was built without newInstance; the fixed default is
        // used only when the key is absent.
        categoryId = arguments!!.getString("category_id", "6E5D7AD53D9F4EFA8C55DD1B45DD2D99")
        // Both view models are scoped to this fragment, so their adapters outlive a recreated
        // view, which is why initAdapter can find them already filled.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        limitViewModel = ViewModelProviders.of(this).get(LimitViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This registration is paired with unregister in onDestroyView.
        EventBus.getDefault().register(this)
        // Order matters: the refresh header and adapter must exist before loadData, whose
        // callbacks call delegateAdapter.
        initSm()
        initAdapter()
        initListen()
        loadData(true)
    }

    private fun initSm() {
        // view!! holds only between onViewCreated and onDestroyView; every helper using it must
        // run in that span.
        view!!.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab).setRefreshHeader(RebateHeader(context))
    }

    private fun initListen() {
        view!!.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab).setOnRefreshListener { loadData(true) }
        view!!.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab).setOnLoadMoreListener { loadData(false) }
    }

    private fun initAdapter() {
        mLayoutManager = VirtualLayoutManager(context!!)
        mLayoutManager.setNestedScrolling(false)
        view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_fragment_tab).layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_fragment_tab).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_fragment_tab).setHasFixedSize(true)
        delegateAdapter = DelegateAdapter(mLayoutManager, true)
        // An empty list would make the delegate claim stable ids (none of the sections has them), and
        // RecyclerView would then show a cached good at another position.
        if (homeViewModel.adapters.isNotEmpty()) delegateAdapter.setAdapters(homeViewModel.adapters)
        view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_fragment_tab).adapter = delegateAdapter
        homeViewModel.timeLimitAdapter.setOnScrollToTop {
            view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_fragment_tab).scrollToPosition(0)
        }
        homeViewModel.stickSortAdapter.setDirectionListen {
            // Remember the visible range so the list can be restored after the adapters are rebuilt
            lastPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
            firstPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition()
            // it!! throws if the sort adapter passes a null direction.
            homeViewModel.stickSortAdapter.setDir(it!!.status)
            homeViewModel.changeDir()
            delegateAdapter.setAdapters(homeViewModel.adapters)
            if (firstPosition == 0) {
                lastPosition = firstPosition
            }
            view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_fragment_tab).scrollToPosition(lastPosition)
        }
        homeViewModel.stickSortAdapter.setOnFilterListen {
            // The new sort is loaded from page 1 with clear set to true, so the list is replaced
            // rather than extended, and can page on again.
            homeViewModel.queryId = it!!.sort
            index = 1
            // Reopens load-more after an earlier finishLoadMoreWithNoMoreData closed it.
            view!!.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab).setNoMoreData(false)
            loadRecommendData(true)
        }
        view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_fragment_tab).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Sends true only when scrolling stops, and false while dragging or settling.
                EventBus.getDefault().post(FloatFresh(newState == RecyclerView.SCROLL_STATE_IDLE))
                tabRvChange = true
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                moveDis += dy
                // Throttle hide/show events for the top bar
                if (System.currentTimeMillis() - lastHideTime < 20) {
                    return
                }
                // A 10 pixel threshold: dy 15 while shown posts a hide, dy -3 posts nothing, and
                // further downward scrolls post nothing until an upward one of more than 10.
                if (dy > 10 && !lastHide) {
                    lastHide = true
                    EventBus.getDefault().post(FakeHideTop(lastHide))
                }
                if (dy < -10 && lastHide) {
                    lastHide = false
                    EventBus.getDefault().post(FakeHideTop(lastHide))
                }
                // Set on every handled callback, even when nothing was posted, so the 20 ms window
                // restarts each time.
                lastHideTime = System.currentTimeMillis()
            }
        })
    }

    /**
     * Refresh goes through fresh from page 1. Load-more asks directly for the next page: after a
     * refresh two load-mores request pages 2 and 3, and if 3 fails the index falls back to 2.
     */
    fun loadData(clear: Boolean) {
        if (clear) {
            index = 1
            isFirstSortApi = true
            fresh()
        } else {
            index++
            loadRecommendData(false)
        }
    }

    private fun fresh() {
        subscribeObservable(autoDispose(homeViewModel.activeDetail(categoryId), this),
                Consumer { response: Response<List<TabMenu>> ->
                    if (response.code == 1 && response.data.isNotEmpty()) {
                        // Recommended and hot requests run side by side; each may push the
                        // adapters to the delegate when it completes.
                        loadRecommendData(true)
                        loadTodayHot()
                    } else {
                        // Safe calls are used because the response can arrive after the view is
                        // gone.
                        view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishLoadMore()
                    }
                }, Consumer<Throwable> {
            view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishRefresh()
            view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishLoadMore()
            println("fresh error${it.message}")
        })
    }

    private fun loadTodayHot() {
        // With no sort the hot section is not requested, and only loadRecommendData updates the
        // delegate.
        if (TextUtils.isEmpty(homeViewModel.sort)) return
        // The hot list uses the current index, which is 1 here because fresh follows a reset. Its
        // errors go to ErrorIgnoreConsumer, so failures leave the list as it was.
        subscribeObservable(autoDispose(homeViewModel.getHot(homeViewModel.sort, index, "", true), this),
                Consumer<Response<List<GoodEntity>>> { delegateAdapter.setAdapters(homeViewModel.adapters) }, ErrorIgnoreConsumer)
    }

    private fun loadRecommendData(clear: Boolean) {
        // Without aid there is nothing to request. The indicators are stopped and the current
        // adapters are shown.
        if (TextUtils.isEmpty(homeViewModel.aid)) {
            view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishRefresh()
            view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishLoadMore()
            delegateAdapter.setAdapters(homeViewModel.adapters)
            return
        }
        subscribeObservable(
                autoDispose(homeViewModel.getHotBySearch(homeViewModel.aid, index, "", homeViewModel.hotQueryId, clear), this),
                Consumer { response: Response<List<GoodEntity>> ->
                    if (response.data.size < 20)
                        // A short page is taken as the last: 12 items end paging, exactly 20 keep
                        // load-more open.
                        view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishLoadMoreWithNoMoreData()
                    // Adapters are set on the delegate only once, on the first successful response
                    // after a refresh, which rebuilt them.
                    if (isFirstSortApi) {
                        delegateAdapter.setAdapters(homeViewModel.adapters)
                        isFirstSortApi = false
                    }
                    // Both indicators are stopped whichever gesture started the load, since
                    // stopping an idle one has no visible effect.
                    view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishLoadMore()
                }, Consumer<Throwable> {
            // The page failed: the next load asks for it again.
            if (!clear) index--
            view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishRefresh()
            view?.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab)?.finishLoadMore()
        })
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so touching the view is allowed; the registration span keeps
     * view!! valid here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchHide(hideTop: SearchHide) {
        // Syncs the scroll state so the next threshold check compares against the state set by the
        // sender.
        lastHide = hideTop.isHide
        view!!.findViewById<SmartRefreshLayout>(ResourceIds.ViewIds.sm_fragment_tab).setEnableRefresh(!hideTop.isHide)
    }

    companion object {
        /**
         * Builds the only argument onCreate reads; creating the fragment any other way makes
         * onCreate throw.
         */
        fun newInstance(categoryId: String): TabFragment {
            val tabFragment = TabFragment()
            val bundle = Bundle()
            bundle.putString("category_id", categoryId)
            tabFragment.arguments = bundle
            return tabFragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matching the register in onViewCreated lets a recreated view register again, which
        // EventBus would reject while the old registration remained.
        EventBus.getDefault().unregister(this)
    }

    // Errors of the hot list request are ignored
    private object ErrorIgnoreConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // handleError has an empty body, so the throwable is swallowed without logging.
            handleError(throwable)
        }

        fun handleError(throwable: Throwable) {
        }
    }
}
