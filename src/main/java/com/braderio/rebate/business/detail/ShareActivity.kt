/*
 * Builds the share screen for one goods item. onCreate reads the item id, the search flag, a code
 * string and an optional short link from the intent, then starts two requests: the item's image
 * data and the invite-code landing page. When the item arrives, initView fills the ShareView and,
 * 300 ms later, captures it into bitmap, which the poster button passes to ShareDialog. The copy
 * button puts the item, the code and landingPage into clipboard text, so both buttons depend on
 * responses that may not have arrived yet.
 */
package com.braderio.rebate.business.detail

import io.reactivex.functions.Consumer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.base.showR
import com.braderio.rebate.R
import com.braderio.rebate.business.me.MeViewModel
import com.braderio.rebate.business.widget.CommonDialog
import com.braderio.rebate.business.widget.ShareDialog
import com.braderio.rebate.business.widget.ShareView
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.ShareImg
import com.braderio.rebate.util.StringUtils
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable

/**
 * <p>ShareActivity
 *
 * 收益 - 分享
 */

class ShareActivity : TitleBarActivity() {

    //======================================vm========================================
    private lateinit var meViewModel: MeViewModel
    private lateinit var viewModel: DetailViewModel
    //======================================data======================================
    private var isFromSearch: Boolean = false
    private lateinit var dataId: String
    private var goodTao = ""
    private lateinit var bitmap: Bitmap
    /**
     * Set by initView; copyToClipboard refuses to copy while it is still null.
     */
    private var good: Detail? = null
    /**
     * When non-empty, replaces the item's shareImg in initView.
     */
    private var shortUrl:String? =null
    /**
     * 分享链接
     */
    private var landingPage: String = "暂无"
    //======================================init======================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        setTitle(R.string.label_share)
        meViewModel = ViewModelProviders.of(this)[MeViewModel::class.java]
        viewModel = ViewModelProviders.of(this)[DetailViewModel::class.java]
        //======================================data======================================
        isFromSearch = intent.getBooleanExtra("open_type", false)
        dataId = intent.getStringExtra("good_detail")
        goodTao = intent.getStringExtra("good_tao")
        shortUrl = intent.getStringExtra("good_share_url")
        // getData runs before initListen, but both requests are asynchronous, so the buttons can
        // be tapped before good, bitmap or landingPage are set.
        getData()
        initListen()

        //======================================data======================================
        subscribeObservable(autoDispose(meViewModel.getInviteCodeImg(), this),
                Consumer<Response<ShareImg>> { response ->
                    landingPage = response.data.landingPage
                }, Consumer<Throwable> {
                    // A failed landing-page request leaves landingPage at its default text, which
                    // copyToClipboard then puts into the copied text.
                    showR(R.string.net_error)
                    hideLoading()
                })
    }

    private fun getData() {
        showLoading()
        //获取图片分享数据
        autoDispose(viewModel.goodDetailImage(dataId, if (isFromSearch) 1 else 0), this)
                .subscribe({ data ->
                    initView(data.detail)
                    // Loading stays visible for one more second after the view is filled, which
                    // covers the 300 ms capture delay in initView.
                    findViewById<ShareView>(R.id.sv_activity_share).postDelayed({ hideLoading() }, 1000)
                }, { t ->
                    //隐藏加载的view
                    hideLoading()
                    showR(R.string.net_error)
                    println("path ${t.message}")
                })
    }

    private fun initView(good: Detail) {
        this.good = good
        // A short link from the intent takes priority over the shareImg that came from the server.
        if(!TextUtils.isEmpty(shortUrl)){
            good.shareImg = shortUrl
        }
        // Only links containing the detail path fragment are rewritten by StringUtils.wrapperUrl;
        // other links are kept as they are.
        if(good.shareImg!!.contains("detail/#/?id=")){
            good.shareImg = StringUtils.wrapperUrl(this, good.shareImg!!)
        }
        findViewById<ShareView>(R.id.sv_activity_share).setGood(good)
        findViewById<TextView>(R.id.tv_profit_assume_activity_share).text =
                String.format(getString(R.string.tab_profit_assume), good.centCommission)
        // Capture waits 300 ms so the ShareView can lay out and draw the new item; until this
        // runs, bitmap stays uninitialized.
        findViewById<NestedScrollView>(R.id.ns_activity_share).postDelayed({
            bitmap = ImageSaver.loadBitmapFromView(findViewById(R.id.sv_activity_share))
        }, 300)
    }

    private fun initListen() {
        findViewById<Button>(R.id.btn_poster_activity_share).setOnClickListener {
            // Taps made before the capture has run are ignored without any message.
            if (!::bitmap.isInitialized) return@setOnClickListener
            ShareDialog.newInstance()
                    .setShareImage(bitmap)
                    .show(supportFragmentManager, "")
        }
        findViewById<Button>(R.id.btn_code_activity_share).setOnClickListener { copyToClipboard(goodTao) }
        findViewById<RelativeLayout>(R.id.ll_rule_activity_share).setOnClickListener {
            CommonDialog.Builder(this)
                    .setTitle(R.string.tab_earn_rule)
                    .setContent(R.string.tab_earn_rule_content)
                    .setConfirm(R.string.label_know)
                    .setConfirmListen { false }
                    .create().show()
        }
    }

    private fun copyToClipboard(taoCode: String?) {
        // Copying fails with a message when the code is null or empty, or when the item has not
        // loaded yet.
        if (TextUtils.isEmpty(taoCode) || null == good) {
            showR(R.string.copy_failed)
            return
        }
        // A couponAmount above 0 picks the coupon template: for example, 5 uses tao_code and 0
        // uses tao_code_no_coupon. Both templates receive title, beforePrice, countPrice, the code
        // and landingPage in that order.
        val copyText = if (good!!.couponAmount > 0) {
            String.format(getString(R.string.tao_code), good!!.title, good!!.beforePrice,
                    good!!.countPrice, taoCode, landingPage)
        } else {
            String.format(getString(R.string.tao_code_no_coupon), good!!.title, good!!.beforePrice,
                    good!!.countPrice, taoCode, landingPage)
        }
        val cm = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.primaryClip = ClipData.newPlainText("Label", copyText)
        showR(R.string.copy_success)
    }
}
