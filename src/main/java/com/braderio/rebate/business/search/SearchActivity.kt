/*
 * Runs a search screen where every way of choosing a query ends in search(). Typing, picking a
 * suggestion, tapping a history or hot-key label, pressing Enter or tapping the search button all
 * set the shared `query` field and then call search(). Typing also requests keyword suggestions
 * for the current text. search() opens SearchDetailActivity with the query, saves it as a Flow
 * history entry and logs an analytics event. The view model must exist before the adapter is
 * built, and each onResume reloads history and hot keys.
 */
package com.braderio.rebate.business.search

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.SearchAdapter
import com.braderio.rebate.business.widget.CommonDialog
import com.braderio.rebate.business.widget.FlowLayout
import com.braderio.rebate.entity.Flow
import com.braderio.rebate.entity.HotKey
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {

    private lateinit var viewModel: SearchViewModel
    private lateinit var adapter: SearchAdapter
    // Latest query text, written by the text watcher and the click handlers and read by search().
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Must come before initSearchAdapter, because the adapter is constructed from
        // viewModel.keyWords.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        initSearchAdapter()
        initListen()
    }

    private fun initSearchAdapter() {
        adapter = SearchAdapter(viewModel.keyWords)
        rv_search_activity_search.layoutManager = LinearLayoutManager(this)
        rv_search_activity_search.adapter = adapter
        adapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onClick(view: View?, position: Int) {
                // The position indexes viewModel.keyWords, the same list the adapter was given.
                query = viewModel.keyWords[position]
                rv_search_activity_search.visibility = View.GONE
                search()
            }
        })
    }

    // Runs on every return to the screen, such as coming back from SearchDetailActivity, so
    // history and hot keys are loaded again and any open suggestion list is hidden.
    override fun onResume() {
        super.onResume()
        observeData()
        hideResultList()
    }

    private fun hideResultList() {
        rv_search_activity_search.visibility = View.GONE
    }

    private fun observeData() {
        // A null emission leaves the history header and clean icon as they were, but setData is
        // still called with it.
        viewModel.loadFlow().observe(this, Observer {
            if (it != null) {
                tv_his_activity_search.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                // The clean icon copies the history header's visibility, so both show only when
                // history is non-empty.
                iv_clean_activity_search.visibility = tv_his_activity_search.visibility
            }
            flow_his_activity_search.setData(it, object : FlowLayout.LabelTextProvider<Flow> {
                override fun getLabelText(label: TextView, position: Int, data: Flow): CharSequence? {
                    return data.name
                }

                override fun getLabelColor(label: TextView, position: Int, data: Flow): String? {
                    return data.color
                }
            })
        })

        // A null argument is passed here, and errors are only printed, so a failed load leaves the
        // hot-key area as it was.
        viewModel.selectHotKeyWordList(null).autoDispose(this).subscribeObservable(Consumer{
            if (it != null) {
                // Visibility and labels come from viewModel.keys, not from the emitted value.
                tv_hot_tips_activity_search.visibility = if (viewModel.keys.isEmpty()) View.GONE else View.VISIBLE
            }
            flow_hot_activity_search.setData(viewModel.keys, object : FlowLayout.LabelTextProvider<HotKey> {
                override fun getLabelText(label: TextView, position: Int, data: HotKey): CharSequence? {
                    return data.searchName
                }

                override fun getLabelColor(label: TextView, position: Int, data: HotKey): String? {
                    // The color is requested per label on each call, so hot-key colors can differ
                    // between loads.
                    return viewModel.getRandomColor()
                }
            })
        }, Consumer<Throwable> {
            println("selectHotKeyWordList error" + it.message)
        })
    }

    private fun initListen() {
        iv_return_activity_search.setOnClickListener { finish() }
        tv_search_activity_search.setOnClickListener { search() }
        flow_hot_activity_search.setOnLabelClickListener(object : FlowLayout.OnLabelClickListener {
            override fun onLabelClick(label: TextView, data: Any?, position: Int) {
                // The query is taken from the label's shown text, not from the data argument.
                query = label.text.toString()
                search()
            }
        })

        flow_his_activity_search.setOnLabelClickListener(object : FlowLayout.OnLabelClickListener {
            override fun onLabelClick(label: TextView, data: Any?, position: Int) {
                query = label.text.toString()
                search()
            }
        })

        iv_clean_activity_search.setOnClickListener {
            CommonDialog.Builder(this)
                    .setContent(R.string.clean_all_search)
                    .setCancel(R.string.label_cancel)
                    .setConfirm(R.string.label_confirm)
                    .setCancelAble(true)
                    .setConfirmListen {
                        // Clears the stored history through the view model and empties the
                        // on-screen labels directly, without waiting for the history observer.
                        viewModel.deleteAllFlow()
                        flow_his_activity_search.clear()
                        false
                    }
                    .create()
                    .show()
        }

        // Enter key released: hide the soft keyboard and run the search
        et_search_activity_search.setOnKeyListener(View.OnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter fires both down and up events, so acting only on ACTION_UP gives one
                // search per key press.
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    search()
                }
            }
            // Returning false lets the EditText still handle the key itself.
            return@OnKeyListener false
        })

        et_search_activity_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every edit, including the setText call in search(), which sends a
                // suggestion request for the same text again.
                query = s.toString()
                loadSuggestions(s)
            }

        })

    }

    private fun loadSuggestions(s: CharSequence?) {
        // The adapter gets no new list here; only the keyword and a full refresh are passed to it.
        viewModel.keyWordSearch(s.toString()).autoDispose(this).subscribeObservable(Consumer<Response<List<String>>> {
            // Shows the suggestion list only when the response data is non-empty, e.g. "sh"
            // returning two keywords makes it visible.
            if (it.data.isNotEmpty()) rv_search_activity_search.visibility = View.VISIBLE
            else rv_search_activity_search.visibility = View.GONE
            adapter.setKeyword(s.toString())
            adapter.notifyDataSetChanged()
        })
    }

    private fun search() {
        hideKeyboard()
        // Writes the query into the field before the empty check, so a picked label or suggestion
        // appears in the box.
        et_search_activity_search.setText(query)
        if (TextUtils.isEmpty(query)) {
            ToastUtils.showResource(R.string.label_please_input_search)
            return
        }
        // Puts the caret after the last character of the query.
        et_search_activity_search.setSelection(query.length)
        rv_search_activity_search.visibility = View.GONE
        startActivity(Intent(this, SearchDetailActivity::class.java).putExtra("search_str", query))
        // Each search is saved as a history entry built from the fixed string "#111111" and the
        // query.
        viewModel.insertFlow(Flow("#111111", query))
        // Records an Umeng analytics event, only for non-empty queries, after the detail screen is
        // started.
        MobclickAgent.onEvent(this, "106", getString(R.string.search_good))
    }
}
