/*
 * Shows a paged list of fans for one user whose id arrives as a fragment argument, with the same
 * pull-to-refresh and load-more flow as the fan tab screen. onCreate reads the user id and gets
 * the view model, and onViewCreated builds the adapter over the view model's fans list before
 * wiring the refresh layout. Both layout callbacks go through loadData, which asks the view
 * model's lowerFans for a page, redraws the adapter and closes the layout's loading states. Rows
 * have no click handler and an empty result shows no placeholder.
 */
package com.braderio.rebate.business.fans

import io.reactivex.functions.Consumer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseFragment
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.adapter.FanAdapter
import com.braderio.rebate.entity.Fan
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy

class LowerFanFragment : BaseFragment() {
    private lateinit var viewModel: FanViewModel
    private lateinit var adapter: FanAdapter
    /**
     * Set from the "user_id" argument in onCreate and sent with every lowerFans request.
     */
    private var userId = ""

    companion object {
        /**
         * onCreate reads the id back from the argument key "user_id".
         */
        fun newInstance(userId: String) : LowerFanFragment {
            val fragment = LowerFanFragment()
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = arguments!!.getString("user_id")
        viewModel = ViewModelProviders.of(this).get(FanViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rv_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adapter first, because the autoRefresh at the end of initListen starts a load that calls
        // notifyDataSetChanged on the adapter.
        initAdapter()
        initListen()
    }

    private fun initListen() {
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        // Same as FanListFragment: the refresh callback loads with refresh = true and the load-more callback
        // with refresh = false.
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }

        })
        // Runs only after both listeners are set, so the first page is requested with refresh =
        // true.
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).autoRefresh()
    }

    private fun initAdapter() {
        // false here, unlike the fan tab screen where tab 1 passes true. No item click listener is
        // attached, so rows do nothing when tapped.
        adapter = FanAdapter(viewModel.fans, false)
        view!!.findViewById<RecyclerView>(ViewIds.rv_fragment_common).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(ViewIds.rv_fragment_common).adapter = adapter

    }

    /**
     * The refresh flag is passed to the view model only. Unlike the fan tab screen, nothing here
     * reads it afterwards.
     */
    fun loadData(refresh: Boolean) {
        viewModel.lowerFans(userId, refresh)
                .autoDispose(this).subscribeProxy(Consumer<Response<List<Fan>>> {
                    // Only redraws. The rows come from viewModel.fans, which this method never
                    // writes to.
                    adapter.notifyDataSetChanged()
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMore()
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishRefresh()
                    // a page shorter than 20 items means there is nothing more to load
                    if (it.data.size < 20) {
                        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMoreWithNoMoreData()
                    }
                }, Consumer<Throwable> {
                    // Failure repeats both finish calls and leaves the list as it was.
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMore()
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishRefresh()
                    ToastUtils.showResource(R.string.net_error)
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
