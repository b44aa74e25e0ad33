/*
 * Shows a paged, pull-to-refresh list of profit records for one profit source, which is chosen by
 * an int argument. A BillViewModel is obtained in onCreate, and the adapter is built over that
 * view model's bills collection. The refresh layout's automatic first refresh then calls
 * loadData(true). Each load subscribes to getProfitList with its lifetime tied to this fragment,
 * and the reply redraws the list, stops both spinners and sets the end-of-data and empty states.
 */
package com.braderio.rebate.business.me

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.BillAdapter
import com.braderio.rebate.business.order.OrderConstants
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import kotlinx.android.synthetic.main.fragment_rv_common.*

class BillFragment : BaseFragment() {
    companion object {
        val TAB_TYPE = "tab_type"
        /**
         * Builds the fragment with the tab type stored in its argument bundle under TAB_TYPE.
         */
        fun newInstance(tabType: Int): BillFragment {
            val fragment = BillFragment()
            val bundle = Bundle()
            bundle.putInt(TAB_TYPE, tabType)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Profit source passed to getProfitList; onViewCreated overwrites this default of 1 from the
    // arguments.
    private var profitSource = 1
    private lateinit var adapter: BillAdapter
    private lateinit var viewModel: BillViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(BillViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_rv_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key yields 0, which the analytics call below treats like any source other than
        // 1.
        profitSource = arguments!!.getInt(OrderConstants.tabType, 0)
        // The adapter must exist before initListen runs, because its autoRefresh leads to
        // loadData, which calls adapter.notifyDataSetChanged.
        initAdapter()
        initListen()
        MobclickAgent.onEvent(context, "108", if (profitSource == 1) getString(R.string.umeng_earn_detail_mine) else getString(R.string.umeng_earn_detail_fan))
    }

    private fun initListen() {
        sm_fragment_common.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        sm_fragment_common.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })
        sm_fragment_common.autoRefresh()
    }

    private fun initAdapter() {
        // The adapter is handed viewModel.bills itself, so loadData only needs
        // notifyDataSetChanged to show whatever that collection holds after the reply.
        adapter = BillAdapter(viewModel.bills)
        rv_fragment_common.layoutManager = LinearLayoutManager(context)
        rv_fragment_common.adapter = adapter
    }

    fun loadData(clear: Boolean) {
        subscribeObservable(viewModel.getProfitList(profitSource, clear).autoDispose(this), {
            adapter.notifyDataSetChanged()
            // Both spinners are stopped because loadData does not record whether a refresh or a
            // load-more started it.
            sm_fragment_common.finishLoadMore()
            sm_fragment_common.finishRefresh()
            // Only a page shorter than 20 items, e.g. 19 or 0, reaches the no-more-data call; exactly 20 does not.
            if (it.data.size < 20) {
                sm_fragment_common.finishLoadMoreWithNoMoreData()
            }
            // Only a refresh that returns nothing shows the placeholder; an empty load-more page
            // hides it, since earlier rows stay listed.
            if (clear && it.data.isEmpty()) {
                no_search.visibility = View.VISIBLE
                no_search.findViewById<TextView>(R.id.tv_tip_no_search).text = getString(R.string.label_no_earn)
                no_search.findViewById<ImageView>(R.id.iv_tip_no_search).setBackgroundResource(R.drawable.ic_no_earn)
            } else {
                no_search.visibility = View.GONE
            }
        }, {
            // On failure the list and placeholder stay as they were; only the spinners stop and a
            // toast is shown.
            sm_fragment_common.finishLoadMore()
            sm_fragment_common.finishRefresh()
            ToastUtils.showResource(R.string.net_error)
        })
    }
}
