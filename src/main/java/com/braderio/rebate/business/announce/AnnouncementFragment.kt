/*
 * Shows announcements from AnnouncementViewModel in a list with pull-to-refresh and load-more. The
 * adapter and the click handler both read viewModel.announces, which getAllAnnouncement fills;
 * this fragment only notifies the adapter and updates the refresh layout. Refresh asks for a fresh
 * load, load-more for the next page, and autoRefresh starts the first load.
 */
package com.braderio.rebate.business.announce

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.AnnouncementAdapter
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import kotlinx.android.synthetic.main.fragment_rv_common.*

/**
 * The announcements, 20 a page, newest first; a tap opens the announcement's page.
 */
class AnnouncementFragment : BaseFragment() {

    companion object {
        fun newInstance() = AnnouncementFragment()
    }

    private lateinit var viewModel: AnnouncementViewModel
    private lateinit var adapter: AnnouncementAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_rv_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders scopes the view model to this fragment, so it outlives a
        // configuration change of the fragment's views.
        viewModel = ViewModelProviders.of(this).get(AnnouncementViewModel::class.java)
        adapter = AnnouncementAdapter(viewModel.announces)
        adapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onClick(view: View, position: Int) {
                // The announcement is looked up by position in the same list the adapter was built
                // from.
                val announce = viewModel.announces[position]
                startActivity(Intent(context, CommonWebActivity::class.java)
                        .putExtra("title_txt", announce.title)
                        .putExtra("web_url", announce.url))
            }
        })
        rv_fragment_common.layoutManager = LinearLayoutManager(context)
        rv_fragment_common.adapter = adapter
        sm_fragment_common.setOnRefreshListener { loadData(true) }
        sm_fragment_common.setOnLoadMoreListener { loadData(false) }
        // autoRefresh fires the refresh listener set above, so the first loadData(true) runs
        // through it; the listeners must be set before this call.
        sm_fragment_common.autoRefresh()
    }

    private fun loadData(refresh: Boolean) {
        // The subscription is tied to this fragment through autoDispose, and both callbacks end
        // the refresh and load-more states.
        viewModel.getAllAnnouncement(refresh).autoDispose(this).subscribeProxy({
            adapter.notifyDataSetChanged()
            sm_fragment_common.finishRefresh()
            sm_fragment_common.finishLoadMore()
            // A page under 20 items ends load-more, so 13 results means no more pages; exactly 20
            // keeps it open, and the next request may come back empty.
            if (it.data.size < 20) sm_fragment_common.finishLoadMoreWithNoMoreData()
            // The empty tip shows only when a refresh returns nothing; an empty load-more page
            // leaves the list as it is.
            if (refresh && it.data.isEmpty()) {
                tv_tip_no_search.text = getString(R.string.label_no_announcement)
                no_search.visibility = View.VISIBLE
            } else {
                no_search.visibility = View.GONE
            }
        }, {
            // On failure both loading states still end so the indicators stop, the list keeps its
            // rows, and a toast reports the network error.
            sm_fragment_common.finishRefresh()
            sm_fragment_common.finishLoadMore()
            ToastUtils.showResource(R.string.net_error)
        })
    }
}
