/*
 * Shows a paged list of activity messages from MsgViewModel, using a pull-to-refresh layout and a
 * virtual-layout RecyclerView. onCreate builds the adapter over the view model's activeMsg list
 * and wires the refresh and load-more callbacks to getMsg. It then starts a refresh at once. Each
 * response notifies the adapter, closes both spinners, and sets the no-more-data state and the
 * empty-view state.
 */
package com.braderio.rebate.business.msg

import io.reactivex.functions.Consumer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.CouponMsgAdapter
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import kotlinx.android.synthetic.main.activity_msg.*

class ActiveMsgActivity : TitleBarActivity() {

    private lateinit var viewModel: MsgViewModel
    private lateinit var couponMsgAdapter: CouponMsgAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)
        viewModel = ViewModelProviders.of(this).get(MsgViewModel::class.java)
        setTitle(intent.getStringExtra("title_txt"))
        initAdapter()
        // The load-more callback loads with isClear false and the refresh callback with isClear true.
        sm_activity_msg.setOnLoadMoreListener(OnLoadMoreListener {
            getMsg(false)
        })
        sm_activity_msg.setOnRefreshListener(OnRefreshListener {
            getMsg(true)
        })
        // This fires the refresh listener, so the first page loads through getMsg(true) without a
        // separate call.
        sm_activity_msg.autoRefresh()
    }


    private fun initAdapter() {

        val virtualLayoutManager = VirtualLayoutManager(this)
        rv_activity_msg.layoutManager = virtualLayoutManager


        val delegateAdapter = DelegateAdapter(virtualLayoutManager)

        // The adapter holds the view model's list from here on, so notifyDataSetChanged only shows
        // new rows if getActiveMsg updates that same list.
        couponMsgAdapter = CouponMsgAdapter(viewModel.activeMsg)
        delegateAdapter.addAdapter(couponMsgAdapter)

        rv_activity_msg.adapter = delegateAdapter
    }

    private fun getMsg(isClear: Boolean) {
        // The result is observed here only to refresh the UI; the data itself reaches the screen
        // through the shared activeMsg list.
        autoDispose(viewModel.getActiveMsg(isClear), this).subscribeObservable(Consumer {
            couponMsgAdapter.notifyDataSetChanged()
            // Both finish calls run on every response, because this one callback serves refresh
            // and load-more alike.
            sm_activity_msg.finishRefresh(true)
            sm_activity_msg.finishLoadMore(true)
            // fewer than a full page of 20 came back
            if (it.data.size < 20) {
                sm_activity_msg.finishLoadMoreWithNoMoreData()
            }

            // The empty view shows only after a clearing refresh that returns nothing; any
            // load-more response, even an empty one, hides it.
            if (isClear && it.data.isEmpty()) {
                no_search_activity_msg.findViewById<ImageView>(R.id.iv_tip_no_search).setImageResource(R.drawable.ic_no_come)
                no_search_activity_msg.findViewById<TextView>(R.id.tv_tip_no_search).text = getString(R.string.label_no_msg)
                no_search_activity_msg.visibility = View.VISIBLE
            }else{
                no_search_activity_msg.visibility = View.GONE
            }


        }, Consumer {
            // Errors are only printed, and the existing list and empty view stay as they were.
            println("getMsg error" + it.message)
            // The error path passes false to both finish calls, where success passes true.
            sm_activity_msg.finishRefresh(false)
            sm_activity_msg.finishLoadMore(false)
        })
    }
}
