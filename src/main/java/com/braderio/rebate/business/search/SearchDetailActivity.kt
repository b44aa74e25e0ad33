/*
 * Hosts a SearchFragment for a query passed in the intent, and handles the search box, keyword
 * suggestions and filter controls around it. On creation the query may be cut down from pasted
 * share text. It then goes into the edit box and the fragment, suggestions are fetched for it, and
 * it is recorded with insertFlow. Typing fetches suggestions into a horizontal list. Tapping a
 * suggestion, pressing enter or tapping the search label runs search(), which forwards the query
 * to the fragment. All these paths read and write the shared query field.
 */
package com.braderio.rebate.business.search

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseActivity
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.business.adapter.SearchKeyAdapter
import com.braderio.rebate.business.widget.ClearEditText
import com.braderio.rebate.business.widget.FilterView
import com.braderio.rebate.entity.Flow
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import io.reactivex.functions.Consumer

class SearchDetailActivity : BaseActivity() {

    /**
     * Holds the last searched or typed text; onTextChanged compares against it to tell text set by
     * search() apart from the user's own typing.
     */
    private lateinit var query: String
    private lateinit var adapter: SearchKeyAdapter
    private lateinit var fragment: SearchFragment
    private lateinit var viewModel: SearchViewModel

    /**
     * The last value reported by the fragment's close-tip listener, so the app bar is moved only
     * when that value flips.
     */
    private var lastClose = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_detail)
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // The intent must carry a "search_str" extra, since the field is a non-null String.
        query = intent.getStringExtra("search_str")
        // Pasted share text: keep what lies between the leading 【 and the last 】
        if (query.contains("【") && query.contains("】") && (query.contains("￥") || query.contains("\u00a5")) && query.indexOf('【') < query.lastIndexOf('】')) {
            println("it contains")
            val end = query.indexOfLast { it == '】' }
            // The last 】 is excluded. For example, "xy【abc】￥x" gives "abc".
            query = query.substring(query.indexOf('【') + 1, end)
        }
        // Order matters: initView creates the fragment that later listeners call, and
        // initSearchAdapter must create the adapter before searchKeyWorld's callback notifies it.
        initView()
        initSearchAdapter()
        searchKeyWorld(query)
        viewModel.insertFlow(Flow("#111111", query))

    }

    private fun initSearchAdapter() {
        // The adapter gets the view model's keyWords list itself, and the click handler reads that
        // same list by position.
        val list = viewModel.keyWords
        adapter = SearchKeyAdapter(list)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(ResourceIds.ViewIds.rv_search_activity_search_detail).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(ResourceIds.ViewIds.rv_search_activity_search_detail).adapter = adapter
        adapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener{
            override fun onClick(v: View, position: Int) {
                // search() sets this text in the box; onTextChanged then sees it equal to query
                // and fetches no new suggestions.
                query = viewModel.keyWords[position]
                search()
                findViewById<RecyclerView>(ResourceIds.ViewIds.rv_search_activity_search_detail).visibility = View.GONE
            }
        })
    }

    private fun initView() {
        // This setText runs before the TextWatcher is attached further down, so it fetches no
        // suggestions.
        findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail).setText(query)
        fragment = SearchFragment.newInstance(query)
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.fg_content_activity_search_activity, fragment)
            .commit()

        // Sort order and direction from the filter bar go straight to the fragment; nothing is
        // kept here.
        findViewById<FilterView>(ResourceIds.ViewIds.filter_activity_search_detail).setOnFilterListen { fragment.setOrder(it!!) }

        findViewById<FilterView>(ResourceIds.ViewIds.filter_activity_search_detail).setDirectionListen { fragment.setDir(it!!) }

        findViewById<CheckBox>(ResourceIds.ViewIds.cb_coupon_activity_search_detail).setOnCheckedChangeListener { buttonView, isChecked ->
            fragment.setHasCoupon(isChecked)
        }
        findViewById<ImageView>(ResourceIds.ViewIds.iv_return_activity_search_detail).setOnClickListener { onBackPressed() }

        findViewById<TextView>(ResourceIds.ViewIds.tv_search_activity_search_detail).setOnClickListener {
            query = findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail).text.toString()
            search()
        }
        findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail)
            .setOnKeyListener { _, keyCode, event ->
                // 监听 回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Acting only on ACTION_UP runs one search per enter press, not one on key
                    // down and another on key up.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val inputMethodManager =
                                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(
                                currentFocus.windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS
                        )
                        query = findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail)
                                .text.toString()
                        search()
                    }
                }
                // Returning false leaves the key event unconsumed, so the edit box still does its
                // default handling.
                false
            }

        findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // search() calls setText with the query, which also lands here; that text was searched,
            // so no suggestions are fetched for it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() == query) return
                // Query is updated before the request, so the same text arriving again returns
                // early above.
                query = s.toString()
                searchKeyWorld(s)
            }
        })

        fragment.setCloseTipListen {
            // The bar collapses when the tip reports true and expands when it reports false;
            // repeats are ignored. For example, true, true, false collapses the bar once and then
            // expands it once.
            if (lastClose != it)
                findViewById<AppBarLayout>(ResourceIds.ViewIds.app_activity_search_detail)
                                .setExpanded(!it, true)
            lastClose = it
        }
    }

    private fun searchKeyWorld(s: CharSequence?) {
        viewModel.keyWordSearch(s.toString()).autoDispose(this).subscribeProxy(
               Consumer<Response<List<String>>>{
                   // The suggestion list is visible only while the latest response has data.
                   if(it.data.isNotEmpty()) findViewById<RecyclerView>(ResourceIds.ViewIds.rv_search_activity_search_detail).visibility = View.VISIBLE
                   else findViewById<RecyclerView>(ResourceIds.ViewIds.rv_search_activity_search_detail).visibility = View.GONE
                   adapter.notifyDataSetChanged()
                   // Each new set of suggestions starts scrolled back to its first item.
                   findViewById<RecyclerView>(ResourceIds.ViewIds.rv_search_activity_search_detail).smoothScrollToPosition(0)
               }
        )
    }

    private fun search() {
        // An empty query only shows a prompt; the fragment, filter and history are left unchanged.
        if (TextUtils.isEmpty(query)) {
            ToastUtils.showResource(R.string.label_please_input_search)
            return
        }
        // The filter bar returns to its default state for each new query.
        findViewById<FilterView>(ResourceIds.ViewIds.filter_activity_search_detail).reset()
        // Writing the query back into the box sets it to a suggestion the user tapped;
        // onTextChanged returns early because the text equals query.
        findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail)
                .setText(query)
        hideKeyboard()
        findViewById<RecyclerView>(ResourceIds.ViewIds.rv_search_activity_search_detail).visibility = View.GONE
        // Moves the cursor to the end of the text just set.
        findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail).setSelection(query.length)
        fragment.search(query)
        // Records the searched text, read back from the box, which now holds query.
        viewModel.insertFlow(Flow("#111111",
                findViewById<ClearEditText>(ResourceIds.ViewIds.et_search_activity_search_detail)
                        .text.toString()))
    }

}
