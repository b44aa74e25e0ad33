/*
 * Shows one tab of a paged fan list whose tab number arrives as a fragment argument and decides
 * both the query and how rows behave. onCreate reads the tab and gets the view model, and
 * onViewCreated builds the adapter over the view model's fans list before wiring the
 * pull-to-refresh layout. The layout's refresh and load-more callbacks both go through loadData,
 * which asks the view model for a page and then redraws the adapter, closes the layout's loading
 * states and shows or hides an empty placeholder. The adapter and the click handler both read
 * viewModel.fans, so that list is the state the whole screen shares.
 */
package com.braderio.rebate.business.fans

import io.reactivex.functions.Consumer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseFragment
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.adapter.FanAdapter
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.entity.Fan
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy

class FanListFragment : BaseFragment() {
    private lateinit var viewModel: FanViewModel
    private lateinit var adapter: FanAdapter
    /**
     * Tab number: 1 gives clickable rows and passes true to FanAdapter, 2 logs an analytics event
     * on creation, and any other value gets neither. The initial 1 is always overwritten in
     * onCreate.
     */
    private var type = 1


    /**
     * newInstance is the way to pass the tab, since onCreate reads it back from the arguments
     * under TAB_TYPE.
     */
    companion object {
        val TAB_TYPE = "tab_type"
        fun newInstance(tabType: Int) : FanListFragment {
            val fragment = FanListFragment()
            val bundle = Bundle()
            bundle.putInt(TAB_TYPE, tabType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without that argument gets tab 0, not the field's default of 1.
        type = arguments!!.getInt(TAB_TYPE, 0)
        viewModel = ViewModelProviders.of(this).get(FanViewModel::class.java)
        if(type == 2){
            MobclickAgent.onEvent(requireContext(), "108", getString(R.string.umeng_fans))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rv_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initAdapter must run before initListen, because the autoRefresh call in initListen
        // starts a load whose callback calls notifyDataSetChanged on the adapter.
        initAdapter()
        initListen()
    }

    private fun initListen() {
        // The load-more callback loads with refresh = false and the refresh callback with refresh = true.
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })
        // Called only after both listeners are attached, so the first load goes through the
        // refresh callback with refresh = true.
        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).autoRefresh()
        // The button belongs to the empty placeholder and opens an in-app web page titled with the
        // share-invite-code string.
        view!!.findViewById<Button>(ViewIds.btn_tip_no_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(
                    Intent(
                        requireContext(),
                        CommonWebActivity::class.java
                    ).putExtra("title_txt", getString(R.string.title_share_invite_code))
                        .putExtra("web_url", "https://www.shop.example/rbui/#/inviate")
                )
            }
        })
    }

    private fun initAdapter() {
        // The adapter gets the view model's list itself, so it only ever shows what is in
        // viewModel.fans.
        adapter = FanAdapter(viewModel.fans, type == 1)
        adapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Clicks on any other tab are ignored.
                if(type == 1){
                    // position indexes viewModel.fans directly, so adapter positions must match
                    // that list. Rows with directlyFans 0 do nothing when clicked.
                    if(viewModel.fans[position].directlyFans != 0){
                        startActivity(
                            Intent(requireContext(), FanDetailActivity::class.java)
                                .putExtra("title_txt", viewModel.fans[position].nickName)
                                .putExtra("user_id", viewModel.fans[position].userId)
                        )
                    }
                }
            }
        })
        view!!.findViewById<RecyclerView>(ViewIds.rv_fragment_common).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(ViewIds.rv_fragment_common).adapter = adapter
    }

    /**
     * Public so the refresh layout callbacks can call it. refresh tells the view model whether
     * this is a first page or a further page, and the success path uses it to decide whether an
     * empty result shows the placeholder.
     */
    fun loadData(refresh: Boolean) {
        viewModel.getFans(type, refresh)
                .autoDispose(this).subscribeProxy(Consumer<Response<List<Fan>>> {
                    // The adapter's rows are never set here, so this redraw only shows whatever
                    // viewModel.fans holds at this point.
                    adapter.notifyDataSetChanged()
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMore()
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishRefresh()
                    // a page shorter than 20 items means there is nothing more to load
                    if (it.data.size < 20) {
                        // For example, a page of 19 fans ends paging and a page of exactly 20
                        // keeps load-more enabled, even if no further page exists.
                        view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMoreWithNoMoreData()
                    }
                    // Only an empty first page shows the placeholder. An empty load-more page
                    // takes the else branch and hides it, and so does any non-empty page.
                    if (refresh && it.data.isEmpty()) {
                        view!!.findViewById<View>(ViewIds.no_search).findViewById<ImageView>(ViewIds.iv_tip_no_search).setImageResource(R.drawable.ic_no_fan)
                        view!!.findViewById<View>(ViewIds.no_search).findViewById<TextView>(ViewIds.tv_tip_no_search).text = getString(R.string.label_waite_fan)
                        view!!.findViewById<Button>(ViewIds.btn_tip_no_search).text = getString(R.string.label_go_share)
                        view!!.findViewById<View>(ViewIds.no_search).visibility = View.VISIBLE
                        view!!.findViewById<Button>(ViewIds.btn_tip_no_search).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<View>(ViewIds.no_search).visibility = View.GONE
                    }

                }, Consumer<Throwable> {
                    // The error branch repeats both finish calls but leaves the list, the no-more-data call and
                    // the placeholder untouched.
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishLoadMore()
                    view!!.findViewById<SmartRefreshLayout>(ViewIds.sm_fragment_common).finishRefresh()
                    ToastUtils.showResource(R.string.net_error)
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
