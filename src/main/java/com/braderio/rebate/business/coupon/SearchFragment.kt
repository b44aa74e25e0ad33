/*
 * Builds the coupon-search screen. The recycler shows the view model's hotGoods list through a
 * vlayout DelegateAdapter. Showing the screen or pulling to refresh runs refresh, which starts
 * three separate requests: the coupon count, the hot keywords and the first page of goods. Each
 * handler reads the view model's fields (couponCount, keys, hotGoods), not the response itself.
 * Loading more asks for the next page of goods without clearing.
 */
package com.braderio.rebate.business.coupon

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.GoodHorizontalAdapter
import com.braderio.rebate.business.search.SearchActivity
import com.braderio.rebate.business.search.SearchDetailActivity
import com.braderio.rebate.business.search.SearchViewModel
import com.braderio.rebate.business.widget.FlowLayout
import com.braderio.rebate.business.widget.HelperDialog
import com.braderio.rebate.entity.HotKey
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_search.*

/**
 * The coupon-search tab: the search box, today's coupon count, the hot keywords and the
 * recommended goods, paged.
 */
class SearchFragment : BaseFragment() {

    companion object {
        fun newInstance() = SearchFragment()
    }

    private lateinit var viewModel: SearchViewModel
    private lateinit var adapter: GoodHorizontalAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // The adapter holds the view model's own list, so loadGoods only has to call
        // notifyDataSetChanged once that list has changed.
        adapter = GoodHorizontalAdapter(viewModel.hotGoods)
        // context!! throws if the fragment is no longer attached.
        val layoutManager = VirtualLayoutManager(context!!)
        rv_fragment_search.layoutManager = layoutManager
        val delegateAdapter = DelegateAdapter(layoutManager, true)
        delegateAdapter.addAdapter(adapter)
        rv_fragment_search.adapter = delegateAdapter
        tv_search_fragment_search.setOnClickListener { startActivity(Intent(context, SearchActivity::class.java)) }
        tv_help_fragment_search.setOnClickListener { HelperDialog.newInstance().show(childFragmentManager, "") }
        flow_hot_fragment_search.setOnLabelClickListener(object : FlowLayout.OnLabelClickListener {
            override fun onLabelClick(label: TextView, data: Any?, position: Int) {
                // The keyword is taken from the label's text, not from its data.
                startActivity(Intent(context, SearchDetailActivity::class.java).putExtra("search_str", label.text.toString()))
            }
        })
        // Pull-to-refresh reloads all three parts, while load-more only appends goods.
        sm_fragment_search.setOnRefreshListener { refresh() }
        sm_fragment_search.setOnLoadMoreListener { loadGoods(false) }
        refresh()
    }

    // Public so that the host screen can bring the list back to its first item.
    fun scrollToTop() {
        rv_fragment_search.scrollToPosition(0)
    }

    private fun refresh() {
        viewModel.juanSum().autoDispose(this).subscribeObservable(Consumer {
            tv_count_fragment_search.text = getString(R.string.label_coupon_count, viewModel.couponCount)
            // An empty couponCount hides the line; any other value shows it.
            tv_count_fragment_search.visibility = if (viewModel.couponCount.isEmpty()) View.GONE else View.VISIBLE
        })
        viewModel.selectHotKeyWordList(null).autoDispose(this).subscribeObservable(Consumer {
            flow_hot_fragment_search.setData(viewModel.keys, object : FlowLayout.LabelTextProvider<HotKey> {
                override fun getLabelText(label: TextView, position: Int, data: HotKey): CharSequence? = data.searchName

                // Each label's color comes from getRandomColor, so a redraw may recolor the
                // keywords.
                override fun getLabelColor(label: TextView, position: Int, data: HotKey): String? = viewModel.getRandomColor()
            })
        })
        loadGoods(true)
    }

    private fun loadGoods(clear: Boolean) {
        // clear true replaces the goods (refresh); false appends the next page (load more).
        viewModel.hotSearch(clear).autoDispose(this).subscribeObservable(Consumer {
            // Both spinners are stopped because this one handler serves refresh and load-more
            // alike.
            sm_fragment_search.finishRefresh()
            sm_fragment_search.finishLoadMore()
            // A page under 20 goods is the last one.
            if (it.data.size < 20) sm_fragment_search.finishLoadMoreWithNoMoreData()
            adapter.notifyDataSetChanged()
        }, Consumer<Throwable> {
            // On failure the spinners stop, but the list and any no-more-data state are left as
            // they were.
            sm_fragment_search.finishRefresh()
            sm_fragment_search.finishLoadMore()
            ToastUtils.showResource(R.string.net_error)
        })
    }
}
