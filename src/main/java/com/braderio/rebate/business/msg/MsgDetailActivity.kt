/*
 * Shows a paged list of messages of one type, with pull-to-refresh and load-more. The ViewModel
 * owns the list and the page counter, and the adapter is built over that same list. Refresh calls
 * getMsg(true) and load-more calls getMsg(false). Each result finishes the refresh layout and
 * shows or hides the empty-state view.
 */
package com.braderio.rebate.business.msg

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.MsgAdapter
import com.braderio.rebate.entity.Msg
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer

class MsgDetailActivity : TitleBarActivity() {
    private lateinit var viewModel:MsgViewModel
    private lateinit var adapter: MsgAdapter
    private var msgType=1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)
        // The ViewModel must exist before initAdapter, which hands its msgs list to the adapter.
        viewModel=ViewModelProviders.of(this).get(MsgViewModel::class.java)
        setTitle(intent.getStringExtra("title_txt"))
        msgType=intent.getIntExtra("msg_type",1)
        initAdapter()
        findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).setOnLoadMoreListener(OnLoadMoreListener { getMsg(false) })
        findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).setOnRefreshListener(OnRefreshListener { getMsg(true) })
        // Fires the refresh listener, so the screen opens with a getMsg(true) load.
        findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).autoRefresh()
    }
    private fun initAdapter(){
        val layoutManager=VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_activity_msg).layoutManager=layoutManager
        val delegateAdapter=DelegateAdapter(layoutManager)
        // The adapter shares the ViewModel's list instance, which getMsgList fills in place, so
        // notifyDataSetChanged is enough after a load.
        adapter=MsgAdapter(viewModel.msgs)
        delegateAdapter.addAdapter(adapter)
        findViewById<RecyclerView>(R.id.rv_activity_msg).adapter=delegateAdapter
    }
    private fun getMsg(isClear:Boolean){
        // isClear true replaces the list starting from page one, and false appends the next page.
        viewModel.getMsgList(msgType,isClear).autoDispose(this).subscribeObservable(Consumer<Response<List<Msg>>> {
           adapter.notifyDataSetChanged()
            // Both refresh and load-more are finished whichever gesture started the request.
            findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).finishRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).finishLoadMore(true)
            // A page of fewer than 20 items counts as the last one, so 7 items stops further
            // load-more, matching the ViewModel's index reset.
            if(it.data.size<20){
                findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).finishLoadMoreWithNoMoreData()
            }
            // The empty state appears only when a refresh returns nothing; an empty appended page
            // keeps earlier items and hides it.
            if(isClear&&it.data.isEmpty()){
                findViewById<View>(R.id.no_search_activity_msg)
                        .findViewById<ImageView>(R.id.iv_tip_no_search)
                        .setImageResource(R.drawable.ic_no_come)
                findViewById<View>(R.id.no_search_activity_msg)
                        .findViewById<TextView>(R.id.tv_tip_no_search)
                        .text=getString(R.string.label_no_msg)
                findViewById<View>(R.id.no_search_activity_msg)
                        .visibility=View.VISIBLE
            }else{
                findViewById<View>(R.id.no_search_activity_msg)
                        .visibility=View.GONE
            }



        },Consumer<Throwable> {
            println(it.message)
            // On failure, both gestures are marked unsuccessful and the list is left unchanged.
            findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).finishRefresh(false)
            findViewById<SmartRefreshLayout>(R.id.sm_activity_msg).finishLoadMore(false)

        })
    }
}
