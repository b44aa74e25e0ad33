/*
 * Shows draw records in a paged pull-to-refresh list. onCreate gets DrawViewModel, binds a
 * DrawAdapter to its draws and starts a refresh. Both refresh and load-more call loadData, which
 * subscribes to drawList and then ends the gestures, redraws the list and toggles the empty view.
 */
package com.braderio.rebate.business.draw

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.DrawAdapter
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import kotlinx.android.synthetic.main.activity_draw_detail.no_draw

class DrawDetailActivity : BaseTitleActivity() {

    private lateinit var viewModel: DrawViewModel
    private lateinit var adapter: DrawAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before initAdapter runs, because initAdapter reads
        // viewModel.draws.
        viewModel = ViewModelProviders.of(this).get(DrawViewModel::class.java)
        setContentView(R.layout.activity_draw_detail)
        setTitle(R.string.label_draw_detail)
        initAdapter()
        findViewById<SmartRefreshLayout>(R.id.sm_activity_draw_detail).run {
            setOnRefreshListener { loadData(true) }
            setOnLoadMoreListener { loadData(false) }
            // This fires the refresh listener, so the first load is loadData(true).
            autoRefresh()
        }
        MobclickAgent.onEvent(this, "108", getString(R.string.umeng_draw_detail))
    }

    /**
     * isClear is true for a refresh and false for load-more, and it is passed to drawList.
     */
    private fun loadData(isClear: Boolean) {
        with(viewModel) {
            drawList(isClear)
                    .autoDispose(this@DrawDetailActivity)
                    .subscribeProxy({
                        // Both gestures are finished because either one may have started this
                        // request.
                        findViewById<SmartRefreshLayout>(R.id.sm_activity_draw_detail).apply {
                            finishRefresh()
                            finishLoadMore()
                        }
                        if (it.code == 1) {
                            // The adapter is only notified of changes, so it shows whatever draws
                            // holds at this point.
                            adapter.notifyDataSetChanged()
                            // fewer than a full page of 20 means there is nothing more to load
                            if (it.data.size < 20) {
                                findViewById<SmartRefreshLayout>(R.id.sm_activity_draw_detail).finishLoadMoreWithNoMoreData()
                            }
                            // The empty view shows only when a refresh returns nothing; for
                            // example, an empty load-more page keeps the earlier rows and hides
                            // the view.
                            if (isClear && it.data.isEmpty()) {
                                no_draw.visibility = View.VISIBLE
                            } else {
                                no_draw.visibility = View.GONE
                            }
                        } else {
                            ToastUtils.show(it.msg)
                        }
                    }, {
                        // On failure the list and empty view are left as they are.
                        findViewById<SmartRefreshLayout>(R.id.sm_activity_draw_detail).apply {
                            finishRefresh()
                            finishLoadMore()
                        }

                        ToastUtils.show(R.string.net_error)

                    })
        }

    }

    private fun initAdapter() {
        // The adapter and the view model share the same draws object.
        adapter = DrawAdapter(viewModel.draws)

        findViewById<RecyclerView>(R.id.rv_activity_draw_detail).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }

    }
}
