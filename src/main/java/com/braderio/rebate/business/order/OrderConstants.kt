/*
 * Each instance lists one order type, read together with the fan flag from its arguments in
 * onViewCreated. The flag picks between the fans' orders and the user's own from MeRepo. The swipe
 * layout drives paging: a refresh asks for page 1 and replaces the list, while a load-more asks
 * for pageNo + 1 and appends. pageNo moves only when an answer with code 1 arrives. The host must
 * call setActivity before any order is tapped, since a tap hands host to TaoUtils.
 */
package com.braderio.rebate.business.order

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseFragment
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.OrderAdapter
import com.braderio.rebate.business.detail.TaoUtils
import com.braderio.rebate.business.me.MeRepo
import com.braderio.rebate.entity.Order
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_rv_common.*

/**
 * One page of OrderFragment: the user's (or the fans') orders of one type (0 all, 1 paid,
 * 2 settled, 3 invalid), 20 a page. A tap shows the goods on Taobao; an invalid order of the user's
 * own can be deleted.
 */
class OrderConstants : BaseFragment() {

    companion object {
        /** The key of a list's type in the arguments; bill lists use it too. */
        const val tabType = "tab_type"
        const val IS_FAN = "is_fan"

        /**
         * Use this rather than the constructor: onViewCreated reads both arguments with !!, so a
         * fragment without them throws.
         */
        fun newInstance(index: Int, isFan: Boolean): OrderConstants {
            val fragment = OrderConstants()
            val bundle = Bundle()
            bundle.putInt(tabType, index)
            bundle.putBoolean(IS_FAN, isFan)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val repo = MeRepo()
    private val orders = ArrayList<Order>()
    private lateinit var adapter: OrderAdapter
    // lateinit and set only by setActivity; a tap before it is set throws.
    private lateinit var host: Activity
    private var orderType = 0
    private var isFan = false
    private var pageNo = 1

    fun setActivity(activity: Activity): OrderConstants {
        host = activity
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_rv_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderType = arguments!!.getInt(tabType)
        isFan = arguments!!.getBoolean(IS_FAN)
        adapter = OrderAdapter(orders)
        adapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onClick(view: View, position: Int) {
                TaoUtils.showDetail(host, orders[position], childFragmentManager)
            }
        })
        adapter.setDeleteListener { deleteOrder(it) }
        rv_fragment_common.layoutManager = LinearLayoutManager(context)
        rv_fragment_common.adapter = adapter
        sm_fragment_common.setOnRefreshListener { loadData(true) }
        sm_fragment_common.setOnLoadMoreListener { loadData(false) }
        // Starts a refresh, which calls loadData(true) through the listener set just above.
        sm_fragment_common.autoRefresh()
    }

    private fun loadData(refresh: Boolean) {
        // E.g. with pageNo 3, a load-more asks for page 4. If that fails, pageNo stays 3 and the
        // next try asks for page 4 again.
        val page = if (refresh) 1 else pageNo + 1
        val call: Observable<Response<List<Order>>> =
            if (isFan) repo.getFanOrder(page, orderType) else repo.getOrder(page, orderType)
        call.autoDispose(this).subscribeProxy({
            sm_fragment_common.finishRefresh()
            sm_fragment_common.finishLoadMore()
            // A code other than 1 leaves both the list and pageNo unchanged.
            if (it.code != 1) {
                ToastUtils.show(it.msg)
                return@subscribeProxy
            }
            if (refresh) orders.clear()
            orders.addAll(it.data)
            pageNo = page
            adapter.notifyDataSetChanged()
            // A page under 20 orders is the last one, so load-more is switched off.
            if (it.data.size < 20) sm_fragment_common.finishLoadMoreWithNoMoreData()
            // The empty notice is checked after every successful load, so a refresh that leaves
            // nothing shows it.
            if (orders.isEmpty()) {
                tv_tip_no_search.text = getString(R.string.label_no_order)
                no_search.visibility = View.VISIBLE
            } else {
                no_search.visibility = View.GONE
            }
        }, {
            sm_fragment_common.finishRefresh()
            sm_fragment_common.finishLoadMore()
            ToastUtils.showResource(R.string.net_error)
        })
    }

    private fun deleteOrder(position: Int) {
        // The order is removed locally only after the server answers with code 1. position must
        // still point at the same order when that answer arrives.
        repo.deleteOrder(orders[position].id).autoDispose(this).subscribeProxy({
            if (it.code == 1) {
                orders.removeAt(position)
                adapter.notifyDataSetChanged()
            } else {
                ToastUtils.show(it.msg)
            }
        }, { ToastUtils.showResource(R.string.net_error) })
    }
}
