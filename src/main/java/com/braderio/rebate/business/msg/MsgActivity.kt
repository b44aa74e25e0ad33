/*
 * Shows the user's message list from MsgViewModel in a refresh-only RecyclerView. The adapter is
 * bound once to the view model's msgs list. getMsg runs on each resume and on pull-to-refresh,
 * then notifies the adapter and closes the refresh spinner.
 */
package com.braderio.rebate.business.msg

import io.reactivex.functions.Consumer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.MyMsgAdapter
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import kotlinx.android.synthetic.main.activity_msg.*

class MsgActivity : TitleBarActivity() {

    private lateinit var viewModel: MsgViewModel
    private lateinit var adapter: MyMsgAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)
        viewModel = ViewModelProviders.of(this).get(MsgViewModel::class.java)
        setTitle(R.string.title_msg)
        initAdapter()
        // Paging is off, so getUserMsg is expected to return the whole list in one call.
        sm_activity_msg.setEnableLoadMore(false)
        sm_activity_msg.setOnRefreshListener(OnRefreshListener {
            getMsg()
        })
        // Logs an analytics event each time the screen is created, not each time it is shown.
        MobclickAgent.onEvent(this, "110", getString(R.string.umeng_msg))
    }

    override fun onResume() {
        super.onResume()
        // This covers the first load after onCreate too, so no autoRefresh is needed, and the list
        // reloads whenever the user comes back to this screen.
        getMsg()
    }

    private fun initAdapter() {

        val virtualLayoutManager = VirtualLayoutManager(this)
        rv_activity_msg.layoutManager = virtualLayoutManager


        val delegateAdapter = DelegateAdapter(virtualLayoutManager)

        adapter = MyMsgAdapter(viewModel.msgs)
        delegateAdapter.addAdapter(adapter)

        rv_activity_msg.adapter = delegateAdapter
    }

    private fun getMsg() {
        autoDispose(viewModel.getUserMsg(), this).subscribeObservable(Consumer {
            adapter.notifyDataSetChanged()
            sm_activity_msg.finishRefresh(true)
        }, Consumer {
            // On failure only the spinner closes, so the list shown before stays on screen.
            sm_activity_msg.finishRefresh(false)
        })
    }
}
