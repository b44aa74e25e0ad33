/*
 * Shows the user's collected goods in a vertical list, with an edit mode for checking and deleting
 * items, and lets each item be shared. The adapter is built on CollectViewModel's goods list, so
 * after selection, deletion or a mode change the activity calls notifyDataSetChanged to redraw it.
 * Sharing runs through DetailViewModel: it shortens the share image link when needed, converts the
 * goods link, then opens ShareActivity. The checkCount and loadCollect observers keep the delete
 * button, the select-all box and the empty placeholder in step with the data.
 */
package com.braderio.rebate.business.collect

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.braderio.base.components.TitleBarActivity
import com.braderio.util.UrlUtils
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.business.adapter.CollectedAdapter
import com.braderio.rebate.business.detail.DetailViewModel
import com.braderio.rebate.business.detail.ShareActivity
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.util.StringUtils
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy

class CollectedActivity : TitleBarActivity() {
    private lateinit var viewModel: CollectViewModel
    private lateinit var detailViewModel: DetailViewModel
    private lateinit var adapter: CollectedAdapter
    /**
     * Edit mode flag; initEditType flips it rather than setting it, so callers that need a fixed
     * result set it first.
     */
    private var isEdit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collected)
        setTitle(R.string.tab_collect)
        titleBar.rightTextView.text = getString(R.string.tab_edit)
        viewModel = ViewModelProviders.of(this).get(CollectViewModel::class.java)
        detailViewModel = ViewModelProviders.of(this).get(DetailViewModel::class.java)
        // Must run before initListen, which registers callbacks on the lateinit adapter.
        initAdapter()
        initListen()
    }

    private fun initListen() {
        titleBar.rightTextView.setOnClickListener {
            initEditType()
            adapter.notifyDataSetChanged()
        }
        // A changed item selection recounts the checked goods, which drives the checkCount
        // observer below.
        adapter.setListen {
            viewModel.updateCheckCount()
            adapter.notifyDataSetChanged()
        }
        adapter.setDeleteListen {
            viewModel.delete(it)
        }
        // Loading stays shown until the share flow ends; every path that finishes or fails calls
        // hideLoading, here or in shareGood.
        adapter.setShareListen { good ->
            showLoading()
            // Shorten the share image link unless it already is a short link
            if (!good.shareImg!!.contains("suo.im")) {
                detailViewModel.createShortUrl(StringUtils.wrapperUrl(this, good.shareImg!!))
                        .autoDispose(this)
                        .subscribeProxy({
                            // The returned msg replaces shareImg, so ShareActivity receives the
                            // shortened link.
                            good.shareImg = it.msg
                            shareGood(good)
                        }, {
                            // If shortening fails, loading is hidden and nothing is shared.
                            hideLoading()
                        })
                return@setShareListen
            }
            shareGood(good)
        }
        viewModel.loadCollect().observe(this, Observer {
            if (it!!.isEmpty()) {
                findViewById<View>(ResourceIds.ViewIds.no_search_activity_collected)
                        .findViewById<ImageView>(ResourceIds.ViewIds.iv_tip_no_search)
                        .setImageResource(R.drawable.ic_no_collected)
                findViewById<View>(ResourceIds.ViewIds.no_search_activity_collected)
                        .findViewById<TextView>(ResourceIds.ViewIds.tv_tip_no_search)
                        .text = getString(R.string.label_no_collect)
                findViewById<View>(ResourceIds.ViewIds.no_search_activity_collected).visibility = View.VISIBLE
                // Setting true before the toggle always leaves edit mode; with no goods,
                // initEditType also clears and disables the title button.
                isEdit = true
                initEditType()
            } else
                findViewById<View>(ResourceIds.ViewIds.no_search_activity_collected).visibility = View.GONE
            adapter.notifyDataSetChanged()
        })
        findViewById<CheckBox>(ResourceIds.ViewIds.check_all_activity_collected).setOnClickListener {
            val box = findViewById<CheckBox>(ResourceIds.ViewIds.check_all_activity_collected)
            viewModel.checkAll(box.isChecked)
            adapter.notifyDataSetChanged()
        }
        findViewById<Button>(ResourceIds.ViewIds.btn_delete_activity_collected).setOnClickListener {
            viewModel.delete()
            adapter.notifyDataSetChanged()
        }
        viewModel.checkCount.observe(this, Observer {
            findViewById<Button>(ResourceIds.ViewIds.btn_delete_activity_collected).isEnabled = it!! > 0
            val box = findViewById<CheckBox>(ResourceIds.ViewIds.check_all_activity_collected)
            // The select-all box is checked only when a nonzero count equals the goods size; a
            // count above the size leaves it unchanged. With 3 goods: 3 checked gives checked, 2
            // gives unchecked, 0 gives unchecked.
            if (it != 0 && it >= viewModel.goods.size) {
                if (viewModel.goods.size == it) {
                    box.isChecked = true
                }
            } else
                box.isChecked = false
        })
    }

    private fun shareGood(good: Detail) {
        // The coupon share URL is used when non-empty, otherwise tgUrl; both are normalized, as is
        // the image URL.
        detailViewModel.taoklChange(good.title,
                if (TextUtils.isEmpty(good.couponShareUrl)) UrlUtils.normalize(good.tgUrl)
                else UrlUtils.normalize(good.couponShareUrl), UrlUtils.normalize(good.img), good.dataId)
                .autoDispose(this)
                .subscribe({
                    hideLoading()
                    // ShareActivity gets the data id, the converted result and the share image
                    // link as extras.
                    startActivity(Intent(this, ShareActivity::class.java)
                            .putExtra("good_detail", good.dataId)
                            .putExtra("good_tao", it)
                            .putExtra("good_share_url", good.shareImg))
                }, {
                    hideLoading()
                })
    }

    private fun initEditType() {
        isEdit = !isEdit
        titleBar.rightTextView.text = if (!isEdit) {
            // Passes 0 when leaving edit mode and 3 when entering it.
            viewModel.setGoodType(0)
            getString(R.string.tab_edit)
        } else {
            viewModel.setGoodType(3)
            getString(R.string.label_cancel)
        }
        adapter.isEdit = isEdit
        if (isEdit)
            findViewById<LinearLayout>(ResourceIds.ViewIds.ll_check_activity_collected).visibility = View.VISIBLE
        else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.ll_check_activity_collected).visibility = View.GONE
            // Leaving edit mode also clears the select-all box so it does not carry over into the
            // next edit session.
            findViewById<CheckBox>(ResourceIds.ViewIds.check_all_activity_collected).isChecked = false
        }
        // This runs after the text was set above and overrides it, so an empty list cannot enter
        // edit mode.
        if (viewModel.goods.size == 0) {
            titleBar.rightTextView.text = ""
            titleBar.rightTextView.isEnabled = false
        } else
            titleBar.rightTextView.isEnabled = true
    }

    private fun initAdapter() {
        // The adapter is built on the view model's goods list, so the view model's changes appear
        // after notifyDataSetChanged.
        adapter = CollectedAdapter(viewModel.goods)
        findViewById<RecyclerView>(ResourceIds.ViewIds.rv_activity_collected).adapter = adapter
        findViewById<RecyclerView>(ResourceIds.ViewIds.rv_activity_collected).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

}
