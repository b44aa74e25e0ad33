/*
 * Shows one product's detail page for the good_id extra. onCreate wires listeners and adapters,
 * then getData loads the detail. The result feeds initDetailView (banner, prices, coupon, collect
 * state, share image), the partner ad and one of two tip displays. Scroll position, collect state
 * and the random hide cycle meet in showStatus through isDarkIcon, isCollected, needShowTip and
 * isShowTitle, which set the title bar look and which tip marquee is visible. Two Timers drive the
 * tips from background threads, so their view changes are posted to the main thread, and onDestroy
 * cancels both.
 */
package com.braderio.rebate.business.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.util.UrlUtils
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.adapter.GoodAdapter
import com.braderio.rebate.business.adapter.ImgAdapter
import com.braderio.rebate.business.me.MeViewModel
import com.braderio.rebate.business.widget.InviteDialog
import com.braderio.rebate.business.widget.FloatTitleMarqueeAdapter
import com.braderio.rebate.business.widget.GoodQuestionDialog
import com.braderio.rebate.business.widget.ItemDetailTitleView
import com.braderio.rebate.business.widget.PriceDialog
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.util.SkipTool
import com.braderio.rebate.util.StringUtils
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_detail.*
import java.io.Serializable
import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class DetailActivity : BaseActivity() {

    /**
     * Banner image URLs, refilled in place by initDetailView; the banner counter and ImageActivity
     * read this same list.
     */
    private var images = ArrayList<String>()
    /**
     * Backing list of imgAdapter; it is only cleared and refilled in place, never reassigned, so
     * notifyDataSetChanged must follow each change.
     */
    private var detailImg = ArrayList<String>()

    private lateinit var adapter: GoodAdapter
    private lateinit var imgAdapter: ImgAdapter

    private lateinit var viewModel: DetailViewModel
    private lateinit var meViewModel: MeViewModel

    /**
     * Drives randomTask; each call cancels and replaces it, so one hide cycle runs at a time.
     */
    private var timer: Timer? = null

    /**
     * An empty id makes onCreate stop before any wiring or loading.
     */
    private var dataId: String = ""
    /**
     * Passed to getTips; the top marquees also need it to be non-empty.
     */
    private var phone: String? = null
    /**
     * True once getGoodImage has filled the detail images, so later expands only reveal the list;
     * a refresh resets it.
     */
    private var loadDetailSuccess = false
    /**
     * Lets the first non-null collect record from queryCollect be re-saved once with the freshly
     * loaded detail.
     */
    private var isFirst: Boolean = true
    /**
     * Chooses detail query type 1 instead of 0, shows the shop row and is forwarded to
     * ShareActivity.
     */
    private var isFromSearch: Boolean = false
    /**
     * Shows the rotating limit tips instead of the top marquees.
     */
    private var isFromLimit: Boolean = false
    /**
     * False while randomTask keeps the tips hidden; showStatus then keeps both marquees gone.
     */
    private var needShowTip = true

    /**
     * Rebuilt after each successful getData, so it is null, and the history price button shows
     * nothing, until the first detail arrives.
     */
    private var priceDialog: PriceDialog? = null
    private var questionDialog: GoodQuestionDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        viewModel = ViewModelProviders.of(this).get(DetailViewModel::class.java)
        meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        dataId = intent.getStringExtra("good_id")
        phone = intent.getStringExtra("good_phone")
        if (TextUtils.isEmpty(dataId)) return
        isFromSearch = intent.getBooleanExtra("open_type", false)
        isFromLimit = intent.getBooleanExtra("from_limit", false)
        // Created before any load so getLimitFloatTips can always cancel it; the early return
        // above leaves it uninitialized, which onDestroy checks.
        limitTimer = Timer()
        initListeners()
        initAdapter()
        setListen()
        getData()
        getAdData()
        // Only pull-to-refresh is used; a refresh clears loadDetailSuccess so the detail images
        // are fetched again on the next expand.
        sm_activity_detail.setEnableLoadMore(false)
        sm_activity_detail.setOnRefreshListener(OnRefreshListener {
            loadDetailSuccess = false
            getData()
        })
    }

    private fun getAdData() {
        // Only the success path is handled here: the image is loaded, the view revealed and a tap
        // opens the ad's target through SkipTool.
        viewModel.getDetailAd().autoDispose(this).subscribeObservable(Consumer { ad ->
            ImageLoader.load(iv_ad_activity_detail, ad.data.androidImg)
            iv_ad_activity_detail.visibility = View.VISIBLE
            iv_ad_activity_detail.setOnClickListener { SkipTool.start(this@DetailActivity, ad.data) }
        })
    }

    /** 初始化适配器 */
    private fun initAdapter() {
        // Each recommendation opens a new DetailActivity for that item's dataId with open_type
        // false, so it loads with query type 0.
        adapter = GoodAdapter(viewModel.goods).apply {
            setListen({ _, position -> startActivity(Intent(this@DetailActivity, DetailActivity::class.java).putExtra("open_type", false).putExtra("good_id", viewModel.goods[position].dataId)) })
        }
        LinearLayoutManager(this).apply {
            isSmoothScrollbarEnabled = true
            rv_recommend_activity_detail.layoutManager = this
        }.run {
            // Nested scrolling is off on both lists so they move with the outer NestedScrollView
            // instead of scrolling on their own.
            with(rv_recommend_activity_detail) {
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
            }
        }
        rv_recommend_activity_detail.adapter = adapter

        LinearLayoutManager(this).run {
            rv_detail_activity_detail.layoutManager = this
        }

        imgAdapter = ImgAdapter(detailImg)
        rv_detail_activity_detail.adapter = imgAdapter
        rv_detail_activity_detail.isNestedScrollingEnabled = false
    }

    /** 获取数据 */
    private fun getData() {
        showLoading()
        // Query type is 1 when opened from search, 0 otherwise.
        viewModel.getDetail(dataId, if (isFromSearch) 1 else 0).autoDispose(this@DetailActivity).subscribe(Consumer { entity ->
            sm_activity_detail.finishRefresh(true)
            // The recommendation adapter reads viewModel.goods directly, so it is notified here
            // once the detail response has arrived.
            hideLoading()
            //刷新数据
            adapter.notifyDataSetChanged()
            initDetailView(entity.detail)
            getPartnerAd(entity.detail)
            // Limit pages always get the rotating limit tips; other pages get the top marquees
            // only with a volume of at least 5000 and a phone, so volume 4999 shows neither.
            if (isFromLimit) getLimitFloatTips() else if (entity.detail.volume >= 5000 && !TextUtils.isEmpty(phone)) getTopTips()
            // good was just set by initDetailView, or keeps its earlier value when the detail is
            // null.
            priceDialog = PriceDialog.newInstance(good?.dataId)
        }, Consumer { error ->
            sm_activity_detail.finishRefresh(false)
            hideLoading()
            ToastUtils.showResource(R.string.net_error)
            println("path ${error.message}")
        })
    }

    private fun getLimitFloatTips() {
        // A cancelled Timer accepts no new tasks, so a fresh one replaces it; this also stops a
        // rotation left from an earlier load.
        limitTimer.cancel()
        limitTimer = Timer()

        viewModel.getTips(phone, 2).autoDispose(this).subscribeObservable(Consumer { t ->

            limitTimer.schedule(object : TimerTask() {
                override fun run() {
                    // run executes on the Timer thread, so the text change is posted to the view's
                    // main-thread queue.
                    tv_limit_fragment_home_test?.post {
                        // adCount rises before indexing, so the first tip shown is index 1: with 3
                        // tips the order is 1, 2, 0, 1 and so on.
                        adCount++
                        tv_limit_fragment_home_test?.text = t.data[adCount % t.data.size]
                        tv_limit_fragment_home_test?.visibility = View.VISIBLE
                    }

                    // First tip appears 5 s after the response and the period is 13 s, so each tip
                    // is visible 10 s with a 3 s gap before the next.
                    tv_limit_fragment_home_test?.postDelayed({
                        tv_limit_fragment_home_test?.visibility = View.GONE
                    }, 10 * 1000L)
                }
            }, 5 * 1000L, 13 * 1000L)
        })
    }

    private fun getTopTips() {
        // Both marquees are stopped first so a repeat call restarts them from a stopped state with
        // the new data.
        sq_activity_detail.stopFlipping()
        float_activity_detail.stopFlipping()
        viewModel.getTips(phone, 1).autoDispose(this).subscribeObservable(Consumer { response ->

            ItemDetailTitleView(this).apply { setData(response.data) }.run {
                // The same tips feed two marquees: sq sits in the white title bar, float over the
                // banner; showStatus decides which one is visible.
                sq_activity_detail.setMarqueeFactory(this)
                sq_activity_detail.startFlipping()
            }

            FloatTitleMarqueeAdapter(this).apply { setData(response.data) }.run {
                float_activity_detail.setMarqueeFactory(this)
                float_activity_detail.startFlipping()
            }

            // Starts the hide cycle only after the marquees have data and are flipping.
            randomTask()
        })

    }

    /** 每 10 秒把顶部提示隐藏一段随机时间后再显示 */
    private fun randomTask() {
        // Cancelling first keeps a single cycle, since the restore step calls randomTask again.
        timer?.cancel()
        timer = Timer()
        // Hide length in ms: nextInt gives 0 to 299999, so delay runs from 30000 (30 s) to 329999
        // (about 5.5 min).
        var delay = Random().nextInt(300000) + 30000

        val task: TimerTask = object : TimerTask() {
            override fun run() {
                // While hidden every tick does nothing; delay is at least 30 s, so the 10 s ticks
                // in that time all return here.
                if (!needShowTip) return
                // Called from the Timer thread, so the hide goes through the view's main-thread
                // queue.
                sq_activity_detail.post {
                    sq_activity_detail.visibility = View.GONE
                    float_activity_detail.visibility = View.GONE
                    println("randomTask1 $delay")
                    sq_activity_detail.stopFlipping()
                    float_activity_detail.stopFlipping()
                    needShowTip = false
                }
                // After delay the tips return on the marquee matching the current title bar, and a
                // new cycle with a new random delay begins, so they show about 10 s between hides.
                sq_activity_detail.postDelayed({
                    sq_activity_detail.visibility = if (isShowTitle) View.VISIBLE else View.GONE
                    float_activity_detail.visibility = if (!isShowTitle) View.VISIBLE else View.GONE
                    needShowTip = true
                    println("randomTask2 $delay")
                    sq_activity_detail.startFlipping()
                    float_activity_detail.startFlipping()
                    // The queued runnable can still run after onDestroy cancelled the timer; this
                    // check stops it from starting a new Timer then.
                    if (!isDestroyed) randomTask()
                }, delay.toLong())
            }
        }
        // First hide 10 s after the tips start, then checked every 10 s.
        timer?.schedule(task, 10 * 1000L, 10 * 1000L)
    }

    /**
     * Last loaded detail; null until the first successful load, and the click handlers that need
     * it return early while it is null.
     */
    private var good: Detail? = null
    /**
     * Rotation counter for the limit tips; only changed on the main thread and never reset when
     * the timer is replaced.
     */
    private var adCount = 0

    /**
     * Fills every product view from detail and stores it in good; a null detail only shows a toast
     * and leaves the page as it was.
     */
    private fun initDetailView(detail: Detail?) {
        if (detail == null) {
            ToastUtils.showResource(R.string.please_check_network)
            return
        }
        detail.run {
            good = this
            images.clear()
            detailImg.clear()
            // The banner falls back to the single main img when smallImages is empty; otherwise
            // each comma-separated entry becomes a fixed URL, so "a,b" gives two pages.
            if (TextUtils.isEmpty(smallImages)) {
                images.add(UrlUtils.fixUrl(img))
            } else {
                smallImages?.split(",")?.forEach {
                    images.add(UrlUtils.fixUrl(it))
                }
            }
            // Same fallback from goodDetil to img for the expandable detail images.
            if (TextUtils.isEmpty(goodDetil)) {
                detailImg.add(UrlUtils.fixUrl(img))
            } else {
                goodDetil?.split(",")?.forEach {
                    detailImg.add(UrlUtils.fixUrl(it))
                }
            }
            imgAdapter.notifyDataSetChanged()
            // The counter starts at page 1; onPageSelected updates it as the user flips.
            tv_banner_tip_activity_detail.text = "1 / ${images.size}"
            banner_activity_detail.run {
                setData(R.layout.view_share_image, images, null)
                // Autoplay is turned on only when there are at least two pages.
                setAutoPlayAble(images.size > 1)
            }

            tv_price_activity_detail.text = String.format(getString(R.string.label_price, countPrice))

            // laiyuanType 2 picks one price label; any other value or null picks the other.
            tv_price_before_activity_detail.text = if (laiyuanType?.toInt() == 2) {
                String.format(getString(R.string.label_tmall_price), beforePrice)
            } else {
                String.format(getString(R.string.label_taobao_price), beforePrice)
            }
            tv_name_activity_detail.text = StringUtils.getGoodName(this@DetailActivity, title, laiyuanType)
            tv_count_activity_detail.text = getVolumeStr(this@DetailActivity)
            tv_earn_activity_detail.text = String.format(Locale.CHINA, getString(R.string.label_order_assume), centCommission)

            tv_price_before_activity_detail.visibility = if (isSamePrice) View.INVISIBLE else View.VISIBLE
            // The shop row and its name appear only when the page was opened from search.
            rl_shop_activity_detail.visibility = if (isFromSearch) {
                tv_shop_name_activity_detail.text = nick
                View.VISIBLE
            } else View.GONE
            iv_coupon_price.visibility = if (couponAmount == 0) View.GONE else View.VISIBLE

            // The coupon and earn blocks are set only when centCommission is above 0, and this
            // line needs centCommission to be non-null.
            if (centCommission!!.toFloat() > 0) {
                if (this.couponAmount > 0) {
                    val drawable = ContextCompat.getDrawable(this@DetailActivity, R.drawable.ic_coupon_white)!!
                    // setCompoundDrawables draws nothing without bounds, so the intrinsic size is
                    // set first.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    tv_voucher_activity_detail.setCompoundDrawables(drawable, null, null, null)

                    val tips = String.format(getString(R.string.label_voucher), couponAmount, centCommission)
                    val finalTips = SpannableString(tips)
                    // The label splits at its first line break: text before it is drawn at 16 dp,
                    // the break and all after it at 11 dp.
                    val mid = tips.indexOf("\n")
                    finalTips.setSpan(AbsoluteSizeSpan(16, true), 0, mid, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    finalTips.setSpan(AbsoluteSizeSpan(11, true), mid, finalTips.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    tv_voucher_activity_detail.text = finalTips

                    tv_date_activity_detail.text = "$quanStime-$quanEtime"
                    tv_coupon_activity_detail.text = String.format(getString(R.string.label_detail_coupon), couponAmount, centCommission)
                    rl_coupon_activity_detail.visibility = View.VISIBLE
                } else {
                    val tips1 = String.format(getString(R.string.label_buy_earn), centCommission)
                    val finalTips1 = SpannableString(tips1)
                    // Without a coupon the first 4 characters get 16 dp and the rest 11 dp, and
                    // any coupon icon set by an earlier load is removed.
                    finalTips1.setSpan(AbsoluteSizeSpan(16, true), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    finalTips1.setSpan(AbsoluteSizeSpan(11, true), 4, finalTips1.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    tv_voucher_activity_detail.setCompoundDrawables(null, null, null, null)
                    tv_voucher_activity_detail.text = finalTips1
                }
            }

            // Watches the local collect record for this id; on the first non-null result it is
            // re-saved with this detail, and every emission updates isCollected and the title bar
            // icons.
            viewModel.queryCollect(dataId).observe(this@DetailActivity, Observer<Detail> {
                if (it != null && isFirst) {
                    viewModel.saveCollect(this)
                    isFirst = false
                }
                isCollected = it != null
                showStatus()
            })

            ImageLoader.loadWithPlaceholder(iv_shop_logo_activity_detail, storeSignImg, R.drawable.ic_shop)

            // The short link the server makes replaces shareImg, so sharing passes it on.
            viewModel.getShareImage(StringUtils.wrapperUrl(this@DetailActivity, shareImg!!)).autoDispose(this@DetailActivity).subscribeObservable(ShareImgConsumer(this))
            // The share label shows the earning only when centCommission is above 0.
            if (centCommission!!.toFloat() > 0) {
                tv_share_activity_detail.text = String.format(getString(R.string.label_share_earn), centCommission)
            }
        }
    }

    /**
     * Failures go to an empty error consumer, so the partner row stays as it was.
     */
    private fun getPartnerAd(detail: Detail) {
        viewModel.getPartnerAd(detail.dataId).autoDispose(this).subscribeObservable(Consumer { ad ->
            rl_partner_activity_detail.visibility = View.VISIBLE
            tv_content_activity_detail.text = ad.data.subtitle
            rl_partner_activity_detail.setOnClickListener {
                SkipTool.start(this@DetailActivity, ad.data)
            }
        }, Consumer { })
    }

    private fun initListeners() {
        iv_return_activity_detail.setOnClickListener { finish() }

        nested_activity_detail.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            isDarkIcon = scrollY < banner_activity_detail.height
            showStatus()
        }

        // Built once. The listener sends the question as feedback type 2 with the good's title
        // (empty if none is loaded) and dataId, then closes the dialog; the callbacks toast the
        // outcome.
        questionDialog = GoodQuestionDialog.newInstance().setListen { question ->
            val shopName = if (good == null) "" else good?.title
            val msg = String.format(getString(R.string.label_feed_good), shopName, dataId, question)
            meViewModel.feedback(msg, "", good?.dataId, 2).autoDispose(this).subscribeObservable(Consumer {
                questionDialog?.dismiss()
                ToastUtils.showResource(R.string.label_feedback_success)
            }, Consumer {
                ToastUtils.showResource(R.string.label_feedback_failed)
                questionDialog?.dismiss()
            }
            )
            questionDialog?.dismiss()
        }
    }

    private fun setListen() {
        banner_activity_detail.setAdapter(BGABanner.Adapter<ImageView, String> { _, itemView, model, _ ->
            ImageLoader.load(itemView, model)
        })
        // Tapping a banner page opens ImageActivity at that page with the full list; ArrayList is
        // Serializable, so the cast passes it whole.
        banner_activity_detail.setDelegate(BGABanner.Delegate<View, Any> { _, _, _, position ->
            startActivity(Intent(this, ImageActivity::class.java)
                    .putExtra(ImageActivity.KEY_IMAGES, images as Serializable)
                    .putExtra(ImageActivity.KEY_POSITION, position))
        })
        banner_activity_detail.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // position is 0-based, so the first of 3 pages reads as 1 of 3.
                tv_banner_tip_activity_detail.text = String.format(Locale.CHINA, getString(R.string.tip_banner), position + 1, images.size)
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })

        rl_share_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            if (!UserZone.isLogin(this)) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            showLoading()
            // Needs a loaded good and a login; couponShareUrl is preferred and tgUrl is the
            // fallback for the link that createTaoCode turns into a share code.
            val url = if (TextUtils.isEmpty(good?.couponShareUrl)) {
                UrlUtils.fixUrl(good?.tgUrl)
            } else {
                UrlUtils.fixUrl(good?.couponShareUrl)
            }
            viewModel.createTaoCode(good?.title, url, UrlUtils.fixUrl(good?.img), good?.dataId)
                    .autoDispose(this)
                    .subscribe(Consumer { tao ->
                        hideLoading()
                        startActivity(Intent(this, ShareActivity::class.java)
                                .putExtra("good_detail", good!!.dataId)
                                .putExtra("good_tao", tao)
                                .putExtra("open_type", isFromSearch)
                                .putExtra("good_share_url", good!!.shareImg))
                    }, Consumer {
                        hideLoading()
                    })
            // Logged as event 1 as soon as the request starts, whatever its result.
            addEventClick(1)
        }

        ll_voucher_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            if (!UserZone.isLogin(this)) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            TaoUtils.showDetail(this, good!!, supportFragmentManager)
            // Voucher taps are logged as event 2 after the detail is shown.
            addEventClick(2)
        }

        rl_expand_activity_detail.setOnClickListener {
            // Expanding goes through getGoodImage, which may load the images first; collapsing
            // hides the list and turns the arrow to -90°.
            if (rv_detail_activity_detail.visibility == View.GONE) {
                getGoodImage()
            } else {
                rv_detail_activity_detail.visibility = View.GONE
                iv_expand_activity_detail.animate().setDuration(30).rotation(-90f).start()
            }
        }

        iv_collect_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            // The toggle sends the request (result ignored), updates the local store and flips the
            // flag together, then redraws the icon without waiting for the server.
            if (!isCollected) {
                viewModel.collect(good!!.id.toString(), good!!.dataId).autoDispose(this).subscribeObservable(Consumer { })
                viewModel.saveCollect(good!!)
                isCollected = true
            } else {
                viewModel.cancelCollect(good!!.id.toString()).autoDispose(this).subscribeObservable(Consumer { })
                viewModel.deleteCollect(good!!)
                isCollected = false
            }
            showStatus()
        }

        iv_up_activity_detail.setOnClickListener { nested_activity_detail.scrollTo(0, 0) }

        rl_his_price_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            showLoading()
            viewModel.getHisPrice(good!!.dataId).autoDispose(this).subscribeObservable(Consumer { response ->
                if (response.code == 1) {
                    // A DialogFragment that is already added cannot be shown again, hence the
                    // isAdded guard; the same guard protects the question dialog below.
                    if (priceDialog != null && !priceDialog!!.isAdded) {
                        priceDialog?.show(supportFragmentManager, "")
                    }
                } else {
                    ToastUtils.showResource(R.string.label_no_his_price)
                }
                hideLoading()
            }, Consumer {
                ToastUtils.showResource(R.string.label_no_his_price)
                hideLoading()
            })
        }

        iv_question_activity_detail.setOnClickListener {
            if (questionDialog != null && !questionDialog!!.isAdded) {
                questionDialog?.show(supportFragmentManager, "")
            }
        }

        iv_fan_activity_detail.setOnClickListener {
            // A new invite dialog is created for every tap.
            InviteDialog.newInstance().show(supportFragmentManager, "")
        }
    }

    /**
     * Set by showStatus: true while the white title bar shows; randomTask reads it to restore the
     * matching marquee.
     */
    private var isShowTitle = false

    private var isCollected = false
    /**
     * Starts true for the top of the page; the scroll listener recomputes it.
     */
    private var isDarkIcon = true

    /** 根据滚动位置切换标题栏样式 */
    private fun showStatus() {
        // White bar: up button shown, the sq marquee shown unless randomTask hid it, float hidden.
        // The else branch mirrors this, so at most one marquee is visible.
        if (!isDarkIcon) {
            iv_up_activity_detail.visibility = View.VISIBLE
            ll_title_activity_detail.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            iv_return_activity_detail.setImageResource(R.drawable.ic_return_black)
            iv_question_activity_detail.setImageResource(R.drawable.ic_question_white)
            iv_collect_activity_detail.setImageResource(if (isCollected) R.drawable.ic_collect_white_on else R.drawable.ic_collect_white_off)
            sq_activity_detail.visibility = if (needShowTip) View.VISIBLE else View.GONE
            isShowTitle = true
            float_activity_detail.visibility = View.GONE
        } else {
            ll_title_activity_detail.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            iv_return_activity_detail.setImageResource(R.drawable.ic_return_white_black)
            iv_question_activity_detail.setImageResource(R.drawable.ic_detail_question)
            iv_collect_activity_detail.setImageResource(if (isCollected) R.drawable.ic_collect_on else R.drawable.ic_collect_off)
            iv_up_activity_detail.visibility = View.GONE
            sq_activity_detail.visibility = View.GONE
            float_activity_detail.visibility = if (needShowTip) View.VISIBLE else View.GONE
            isShowTitle = false
        }
    }

    /**
     * Rotates the limit tips; lateinit because onCreate may return before creating it.
     */
    private lateinit var limitTimer: Timer

    private fun getGoodImage() {
        // Images already came from an earlier call, so the list is only revealed and the arrow
        // turned back to 0°.
        if (loadDetailSuccess) {
            rv_detail_activity_detail.visibility = View.VISIBLE
            iv_expand_activity_detail.animate().setDuration(30).rotation(0f).start()
            return
        }

        showLoading()

        viewModel.getGoodDetail(dataId).autoDispose(this@DetailActivity)
                .subscribeObservable(Consumer { response ->
                    detailImg.clear()
                    // detailImg was just cleared; it is refilled, and the success flag set, only
                    // when code is 1 and goodDetil is non-empty, so otherwise the next expand
                    // fetches again.
                    if (response.code == 1 && !TextUtils.isEmpty(response.data.goodDetil)) {
                        response.data.goodDetil?.split(",")?.forEach {
                            detailImg.add(UrlUtils.fixUrl(it))
                        }
                        imgAdapter.notifyDataSetChanged()
                        loadDetailSuccess = true
                    }
                    // The list is revealed whether or not the response had images; on error only
                    // the loading view closes and the list stays hidden.
                    rv_detail_activity_detail.visibility = View.VISIBLE
                    iv_expand_activity_detail.animate().setDuration(30).rotation(0f).start()
                    hideLoading()
                }, Consumer {
                    hideLoading()
                })
    }

    /**
     * Click logging with its result ignored; type 1 is share and 2 is the voucher button.
     */
    private fun addEventClick(type: Int) {
        viewModel.addEvent(type).autoDispose(this).subscribeObservable(Consumer { })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the random-hide cycle for the top tips and the limit tips' rotation.
        timer?.cancel()
        // limitTimer is uninitialized when onCreate returned on an empty id, hence the check.
        if (::limitTimer.isInitialized) limitTimer.cancel()
    }
}
