/*
 * Shows a product detail page that also handles a time-limited booking flow, using the item id,
 * booking state and start time passed in the launching intent. onCreate wires listeners and lists,
 * then loadDetail fetches the item; bindDetail fills the banner, prices, coupon block and image
 * list, and watches the locally stored record to track collected state. A countdown keeps the
 * booking button label current and, when it ends, swaps the booking button for the voucher and
 * share buttons. The appointment field is flipped before the server answers and flipped back on
 * failure; a confirmed flip adds or removes a calendar reminder. updateTitleBar reads two shared
 * flags, isDarkIcon and isCollected, that are set by the scroll, collect and stored-record
 * callbacks.
 */
package com.braderio.rebate.business.detail

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.adapter.GoodAdapter
import com.braderio.rebate.business.adapter.ImgAdapter
import com.braderio.rebate.business.limit.LimitFragment
import com.braderio.rebate.business.limit.LimitViewModel
import com.braderio.rebate.business.me.MeViewModel
import com.braderio.rebate.business.widget.GoodQuestionDialog
import com.braderio.rebate.business.widget.InviteDialog
import com.braderio.rebate.business.widget.PriceDialog
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.util.SkipTool
import com.braderio.rebate.util.StringUtils
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.CalendarReminder
import com.braderio.util.DateUtil
import com.braderio.util.UrlUtils
import kotlinx.android.synthetic.main.activity_detail.*
import java.util.Locale

class LimitDetailActivity : BaseActivity() {

    private lateinit var viewModel: DetailViewModel
    private lateinit var limitViewModel: LimitViewModel
    private lateinit var meViewModel: MeViewModel

    /**
     * The loaded item; null until loadDetail succeeds with a non-null detail, and every action
     * that needs the item returns early while it is null.
     */
    private var good: Detail? = null
    /**
     * Banner image URLs, refilled by bindDetail and passed whole to ImageActivity when a banner
     * page is tapped.
     */
    private var images = ArrayList<String>()
    /**
     * The same list instance is handed to imgAdapter, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private var detailImg = ArrayList<String>()
    private lateinit var adapter: GoodAdapter
    private lateinit var imgAdapter: ImgAdapter
    private var isFromSearch: Boolean = false
    private var dataId = ""

    private var questionDialog: GoodQuestionDialog? = null
    private var priceDialog: PriceDialog? = null

    private var isCollected = false
    /**
     * Makes the stored-record observer re-insert the fresh detail at most once for the life of
     * this activity.
     */
    private var isFirst = true
    private var countTimer: CountDownTimer? = null

    /**
     * Set only after expandDetailList loads a non-empty detail image list; while false, each
     * expand fetches again, and a pull-to-refresh clears it.
     */
    private var loadDetailSuccess = false

    /**
     * Only the value 2 turns on the booking layout in updateLimitLayout; onCreate overwrites this
     * default from the intent.
     */
    private var limitType = 2
    /**
     * Used as 0 or 1: 1 shows the "appoint" label, 0 shows "appointed" and is the value that adds
     * a calendar reminder. onCreate reads it with a default of 0, not this field's 1.
     */
    private var appointment = 1
    private var time: String = ""

    /**
     * True while the scroll position is still inside the banner, which selects the transparent
     * title bar.
     */
    private var isDarkIcon: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        viewModel = ViewModelProviders.of(this).get(DetailViewModel::class.java)
        limitViewModel = ViewModelProviders.of(this).get(LimitViewModel::class.java)
        meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        // Listeners and lists are set up before loadDetail, because its callbacks call
        // notifyDataSetChanged and bindDetail, which use the adapters and views.
        dataId = intent.getStringExtra("good_id")
        isFromSearch = intent.getBooleanExtra("open_type", false)
        limitType = intent.getIntExtra("limit_type", 2)
        appointment = intent.getIntExtra("limit_is_appointment", 0)

        time = intent.getStringExtra(LimitFragment.SEARCH_TIME)
        setupListeners()
        initRecyclerViews()
        bindClickListeners()
        loadDetail()
        updateLimitLayout()
        startCountdown()

        loadAdImage()
        sm_activity_detail.setEnableLoadMore(false)
        sm_activity_detail.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Clears the flag so the next expand of the detail list fetches it again after the
                // refresh.
                loadDetailSuccess = false
                loadDetail()
            }
        })
    }

    private fun loadAdImage() {
        // Only a success handler is given, so the ad view stays in its layout state unless the ad
        // loads.
        viewModel.goodsDetailAd().autoDispose(this).subscribeObservable({ ad ->
            ImageLoader.load(iv_ad_activity_detail, ad.data.androidImg)
            iv_ad_activity_detail.visibility = View.VISIBLE

            iv_ad_activity_detail.setOnClickListener { SkipTool.start(this, ad.data) }
        })
    }

    /**
     * Does nothing unless limitType is 2. Then the booking button replaces the voucher and share
     * buttons, and its label comes from appointment; a non-empty countdown string from
     * getTimeDisStr replaces that label.
     */
    private fun updateLimitLayout() {
        if (limitType == 2) {
            rl_limit_activity_detail.visibility = View.VISIBLE
            ll_voucher_activity_detail.visibility = View.GONE
            rl_share_activity_detail.visibility = View.GONE
            if (appointment == 1) {
                rl_limit_activity_detail.setBackgroundResource(R.drawable.shape_appoint_able)
                tv_limit_activity_detail.text = getString(R.string.label_appoint)
            } else {
                rl_limit_activity_detail.setBackgroundResource(R.drawable.shape_appoint_disable)
                tv_limit_activity_detail.text = getString(R.string.label_appointed)
            }
            if (!TextUtils.isEmpty(viewModel.getTimeDisStr(time))) {
                tv_limit_activity_detail.text = viewModel.getTimeDisStr(time)
            }
        }
    }

    /**
     * The timer runs for getTimeDis(time) milliseconds whatever limitType is, and onDestroy
     * cancels it.
     */
    private fun startCountdown() {
        val timeDis = viewModel.getTimeDis(time)
        countTimer = object : CountDownTimer(timeDis, 100) {
            override fun onFinish() {
                rl_limit_activity_detail.visibility = View.GONE
                ll_voucher_activity_detail.visibility = View.VISIBLE
                rl_share_activity_detail.visibility = View.VISIBLE
            }

            override fun onTick(millisUntilFinished: Long) {
                // The label is recomputed from time on every tick instead of using
                // millisUntilFinished, so with 100 ms ticks it tracks the clock even if ticks are
                // late.
                if (!TextUtils.isEmpty(viewModel.getTimeDisStr(time))) {
                    tv_limit_activity_detail.text = viewModel.getTimeDisStr(time)
                }
            }
        }.start()
    }

    private fun initRecyclerViews() {
        // The adapter holds viewModel.goods itself, so loadDetail only needs notifyDataSetChanged
        // once the view model has filled it.
        adapter = GoodAdapter(viewModel.goods)
        adapter.setOnGoodClickListener { _, position ->
            run {
                // A tapped recommendation opens the general DetailActivity, not this booking
                // screen, and is always flagged as not coming from search.
                startActivity(Intent(this@LimitDetailActivity, DetailActivity::class.java)
                        .putExtra("open_type", false)
                        .putExtra("good_id", viewModel.goods[position].dataId))
            }
        }

        val layoutManager = LinearLayoutManager(this@LimitDetailActivity)
        layoutManager.isSmoothScrollbarEnabled = true
        rv_recommend_activity_detail.layoutManager = layoutManager
        rv_recommend_activity_detail.setHasFixedSize(true)
        // Nested scrolling is turned off so that both lists scroll with the outer scroll view
        // instead of on their own.
        rv_recommend_activity_detail.isNestedScrollingEnabled = false
        rv_recommend_activity_detail.adapter = adapter

        val imgLayoutManager = LinearLayoutManager(this@LimitDetailActivity)
        rv_detail_activity_detail.layoutManager = imgLayoutManager
        imgAdapter = ImgAdapter(detailImg)
        rv_detail_activity_detail.adapter = imgAdapter
        rv_detail_activity_detail.isNestedScrollingEnabled = false
    }

    private fun loadDetail() {
        showIndeterminate()
        // The second argument is 1 when opened from search and 0 otherwise.
        viewModel.goodDetailImage(dataId, if (isFromSearch) 1 else 0).autoDispose(this)
                .subscribe({
                    sm_activity_detail.finishRefresh(true)
                    dismissIndeterminate()
                    adapter.notifyDataSetChanged()

                    // bindDetail runs before PriceDialog is built so that good is already set;
                    // PriceDialog gets a null id if the detail was null.
                    bindDetail(it.detail)
                    getPartnerAd(it.detail)
                    priceDialog = PriceDialog.newInstance(good?.dataId)
                }, {
                    sm_activity_detail.finishRefresh(false)
                    dismissIndeterminate()
                    ToastUtils.showResource(R.string.net_error)
                })
    }

    private fun getPartnerAd(detail: Detail) {
        // Errors are ignored on purpose by the empty handler, leaving the partner row in its
        // layout state.
        viewModel.goodsDetailPartnerAd(detail.dataId).autoDispose(this).subscribeObservable({ ad ->
            rl_partner_activity_detail.visibility = View.VISIBLE
            tv_content_activity_detail.text = ad.data.subtitle
            rl_partner_activity_detail.setOnClickListener { SkipTool.start(this@LimitDetailActivity, ad.data) }
        }, {})
    }

    private fun bindDetail(detail: Detail?) {
        if (detail != null) {
            good = detail
            // The booking fields from the intent are copied onto the detail so the copy saved by
            // viewModel.insert keeps them.
            detail.appointment = appointment
            detail.limitType = limitType
            detail.start_time = time

            images.clear()
            detailImg.clear()
            // smallImages is a comma-separated list; for example "a.jpg,b.jpg" gives two banner
            // pages, a tip of "1 / 2" and auto-play on. With no small images the single main img
            // is shown and auto-play is off.
            if (TextUtils.isEmpty(detail.smallImages)) {
                images.add(UrlUtils.formatUrl(detail.img))
            } else {
                detail.smallImages?.split(",")?.forEach { s ->
                    images.add(UrlUtils.formatUrl(s))
                }
            }
            // Detail images follow the same rule: the comma-separated goodDetil, or just the main
            // img when it is empty.
            if (TextUtils.isEmpty(detail.goodDetil)) {
                detailImg.add(UrlUtils.formatUrl(detail.img))
            } else {
                detail.goodDetil?.split(",")?.forEach { s ->
                    detailImg.add(UrlUtils.formatUrl((s)))
                }
            }

            imgAdapter.notifyDataSetChanged()
            tv_banner_tip_activity_detail.text = "1 / ${images.size}"
            banner_activity_detail.setData(R.layout.view_share_image, images, null)
            banner_activity_detail.setAutoPlayAble(images.size > 1)

            tv_price_activity_detail.text = String.format(getString(R.string.label_price, detail.countPrice))
            // laiyuanType 2 selects the Tmall price label; every other value, null included,
            // selects the Taobao one.
            tv_price_before_activity_detail.text = if (detail.laiyuanType != null && detail.laiyuanType == 2) String.format(getString(R.string.label_tmall_price), detail.beforePrice)
            else String.format(getString(R.string.label_taobao_price), detail.beforePrice)
            tv_name_activity_detail.text = StringUtils.getGoodName(this, detail.title, detail.laiyuanType)
            tv_count_activity_detail.text = detail.getVolumeStr(this)
            tv_earn_activity_detail.text = String.format(Locale.CHINA, getString(R.string.label_order_assume), detail.centCommission)
            tv_price_before_activity_detail.visibility = if (detail.isSamePrice) View.INVISIBLE else View.VISIBLE

            rl_shop_activity_detail.visibility = if (isFromSearch) {
                tv_shop_name_activity_detail.text = detail.nick
                View.VISIBLE
            } else {
                View.GONE
            }
            iv_coupon_price.visibility = if (detail.couponAmount != 0) View.VISIBLE else View.GONE
            // The voucher button text is set only when the commission is positive; otherwise it
            // keeps whatever it held before.
            if (detail.centCommission?.toFloat()!! > 0) {
                if (detail.couponAmount > 0) {
                    val drawable = ContextCompat.getDrawable(this, R.drawable.ic_coupon_white)
                    drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    tv_voucher_activity_detail.setCompoundDrawables(drawable, null, null, null)
                    val s = String.format(getString(R.string.label_voucher), detail.couponAmount, detail.centCommission)
                    val ss = SpannableString(s)
                    // The formatted label is split at its first newline: the part before it is
                    // sized 16 dp and the rest 11 dp. A label with no newline would give -1 here.
                    val discountIndex = ss.indexOf("\n")
                    val discountSize = AbsoluteSizeSpan(16, true)
                    val earnSize = AbsoluteSizeSpan(11, true)
                    ss.apply {
                        setSpan(discountSize, 0, discountIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        setSpan(earnSize, discountIndex, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    }
                    tv_voucher_activity_detail.text = ss
                    tv_date_activity_detail.text = "${detail.quanStime}-${detail.quanEtime}"
                    tv_coupon_activity_detail.text = String.format(getString(R.string.label_detail_coupon), detail.couponAmount, detail.centCommission)

                    rl_coupon_activity_detail.visibility = View.VISIBLE
                } else {
                    val s = String.format(getString(R.string.label_buy_earn), detail.centCommission)
                    val ss = SpannableString(s)
                    val discountSize = AbsoluteSizeSpan(16, true)
                    val earnSize = AbsoluteSizeSpan(11, true)
                    ss.apply {
                        // Without a coupon, the first four characters of label_buy_earn get the
                        // large size and the rest the small size, so the label must be at least
                        // four characters long.
                        setSpan(discountSize, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        setSpan(earnSize, 4, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    }
                    tv_voucher_activity_detail.setCompoundDrawables(null, null, null, null)
                    tv_voucher_activity_detail.text = ss
                }
            }

            // The stored record doubles as the collected flag. If it exists, the fresh detail is
            // written over it once, and every later change to the record updates isCollected and
            // the title bar.
            viewModel.observeDetail(detail.dataId).observe(this, Observer {
                it?.let {
                    if (isFirst) {
                        viewModel.insert(detail)
                        isFirst = false
                    }
                }

                isCollected = it != null
                updateTitleBar()
            })
            ImageLoader.loadWithPlaceholder(iv_shop_logo_activity_detail, detail.storeSignImg, R.drawable.ic_shop)
            // Builds a short link for the share image; ShareImageConsumer receives the result with
            // the detail.
            viewModel.createShortUrl(StringUtils.wrapperUrl(this, detail.shareImg!!)).autoDispose(this).subscribeObservable(ShareImageConsumer(detail))
        } else {
            ToastUtils.showResource(R.string.please_check_network)
        }

    }

    private fun setupListeners() {
        iv_return_activity_detail.setOnClickListener { finish() }
        // With a 600 px banner, a scrollY of 700 sets isDarkIcon to false and turns the title bar
        // white.
        nested_activity_detail.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            isDarkIcon = scrollY < banner_activity_detail.height
            updateTitleBar()
        }

        // The dialog is built once here and reused by iv_question_activity_detail; its callback
        // sends the typed text as feedback of type 2.
        questionDialog = GoodQuestionDialog.newInstance().setListen { content ->
            val goodName = if (good == null) "" else good?.title
            var questionStr = getString(R.string.label_feed_good).format(goodName, dataId, content)
            meViewModel.feedback(questionStr, "", good?.dataId, 2).autoDispose(this).subscribeObservable({
                questionDialog?.dismiss()
                ToastUtils.showResource(R.string.label_feedback_success)
            }, {
                ToastUtils.showResource(R.string.label_feedback_failed)
                questionDialog?.dismiss()
            })
            // The dialog closes at once when the request is sent, so the two dismiss calls in the
            // callbacks only add a toast.
            questionDialog?.dismiss()
        }

    }

    private fun updateTitleBar() {
        // Past the banner the bar turns white with dark icons and the scroll-to-top button
        // appears; inside the banner the bar is transparent and the button is hidden.
        if (!isDarkIcon) {//滚动
            iv_up_activity_detail.visibility = View.VISIBLE
            ll_title_activity_detail.setBackgroundColor(ContextCompat.getColor(this@LimitDetailActivity, R.color.white))
            iv_return_activity_detail.setImageResource(R.drawable.ic_return_black)
            iv_question_activity_detail.setImageResource(R.drawable.ic_question_white)

            iv_collect_activity_detail.setImageResource(if (isCollected) R.drawable.ic_collect_white_on else R.drawable.ic_collect_white_off)
        } else {
            ll_title_activity_detail.setBackgroundColor(ContextCompat.getColor(this@LimitDetailActivity, R.color.transparent))
            iv_return_activity_detail.setImageResource(R.drawable.ic_return_white_black)
            iv_question_activity_detail.setImageResource(R.drawable.ic_detail_question)

            iv_collect_activity_detail.setImageResource(if (isCollected) R.drawable.ic_collect_on else R.drawable.ic_collect_off)
            iv_up_activity_detail.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        banner_activity_detail.setAdapter(BGABanner.Adapter<ImageView, String> { _, itemView, model, _ ->
            ImageLoader.load(itemView, model)
        })
        // A tapped page opens the full-screen viewer with the whole list, starting at the tapped
        // position.
        banner_activity_detail.setDelegate { _, _, _, position ->
            startActivity(Intent(this@LimitDetailActivity, ImageActivity::class.java)
                    .putExtra(ImageActivity.getImagesKey(), images)
                    .putExtra(ImageActivity.getIndexKey(), position))
        }

        banner_activity_detail.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The position is 0-based, so the first of three pages shows 1 and 3.
                tv_banner_tip_activity_detail.text = getString(R.string.tip_banner).format(Locale.CHINA, position + 1, images.size)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            }
        })

        rl_share_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            if (!UserZone.instance.isLogin(this)) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            } else {
                showIndeterminate()
                // Share needs a login. couponShareUrl is used when it is non-empty, tgUrl
                // otherwise; ShareActivity opens only when the conversion succeeds.
                viewModel.taoklChange(good?.title, if (TextUtils.isEmpty(good?.couponShareUrl)) UrlUtils.formatUrl(good?.tgUrl) else UrlUtils.formatUrl(good?.couponShareUrl), UrlUtils.formatUrl(good?.img), good?.dataId).autoDispose(this).subscribe({
                    dismissIndeterminate()

                    startActivity(Intent(this@LimitDetailActivity, ShareActivity::class.java)
                            .putExtra("good_detail", good!!.dataId)
                            .putExtra("good_tao", it)
                            .putExtra("open_type", isFromSearch)
                            .putExtra("good_share_url", good!!.shareImg))
                }, {
                    dismissIndeterminate()
                })
                // The share count of type 1 is sent as soon as the request starts, whether or not
                // the conversion then succeeds.
                addEventClick(1)
            }
        }

        ll_voucher_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            if (!UserZone.instance.isLogin(this)) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            } else {
                TaoUtils.showDetail(this, good!!, supportFragmentManager)
                addEventClick(2)
            }
        }

        rl_expand_activity_detail.setOnClickListener {
            // The arrow turns to 0 degrees when the list is shown and to -90 when it is hidden.
            if (rv_detail_activity_detail.visibility == View.GONE) {
                expandDetailList()
            } else {
                rv_detail_activity_detail.visibility = View.GONE
                iv_expand_activity_detail.animate().setDuration(30).rotation(-90f).start()
            }
        }
        iv_collect_activity_detail.setOnClickListener {
            good?.let {
                // Collecting is optimistic: the remote record call and the local insert or delete
                // both start without waiting for a result, and the flag is set at once. The
                // stored-record observer then updates it again.
                if (!isCollected) {
                    viewModel.addRecordGoods(good!!.id.toString(), good!!.dataId).autoDispose(this).subscribeObservable({})
                    viewModel.insert(good!!)
                    isCollected = true
                } else {
                    viewModel.deleteRecordByUid(good!!.id.toString()).autoDispose(this).subscribeObservable({})
                    viewModel.delete(good!!)
                    isCollected = false
                }
                updateTitleBar()
            }
        }
        iv_up_activity_detail.setOnClickListener {
            nested_activity_detail.scrollTo(0, 0)
        }

        rl_limit_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            if (!UserZone.instance.isLogin(this)) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            } else {
                // The flip happens before the request. Any value other than 1 becomes 1, and the
                // reverts below use 1 - appointment, which only gives the previous value when it
                // was 0 or 1.
                appointment = if (appointment == 1) 0 else 1
                good?.appointment = appointment

                limitViewModel.addMessagePush(dataId, appointment, time).autoDispose(this).subscribeObservable({
                    if (it.code == 1) {
                        // After a confirmed change, 0 adds a calendar reminder at the start time
                        // and 1 removes it. A collected item is saved again so the stored copy
                        // carries the new state.
                        addCalendarEvent(good!!, appointment)
                        updateLimitLayout()

                        if (isCollected) {
                            good?.appointment = appointment
                            viewModel.insert(good!!)
                        }
                    } else {
                        appointment = 1 - appointment; good?.appointment = appointment
                        ToastUtils.show(it.msg)
                    }

                }, { appointment = 1 - appointment; good?.appointment = appointment; ToastUtils.showResource(R.string.net_error) })

            }
        }

        rl_his_price_activity_detail.setOnClickListener {
            if (good == null) return@setOnClickListener
            showIndeterminate()
            viewModel.goodHistory(good!!.dataId).autoDispose(this).subscribeObservable({
                if (it.code == 1) {
                    // priceDialog exists only after a successful loadDetail; isAdded stops a
                    // second show while it is still open.
                    if (priceDialog != null && !priceDialog!!.isAdded) {
                        priceDialog?.show(supportFragmentManager, "")
                    }
                } else {
                    ToastUtils.showResource(R.string.label_no_his_price)
                }
                dismissIndeterminate()
            }, {
                ToastUtils.showResource(R.string.label_no_his_price)
                dismissIndeterminate()
            })
        }
        iv_question_activity_detail.setOnClickListener {
            if (questionDialog != null && !questionDialog!!.isAdded) {
                questionDialog?.show(supportFragmentManager, "")
            }
        }
        iv_fan_activity_detail.setOnClickListener {
            InviteDialog.newInstance().show(supportFragmentManager, "")
        }
    }

    private fun expandDetailList() {
        // Once loaded, later expands show the list without a new request.
        if (loadDetailSuccess) {
            rv_detail_activity_detail.visibility = View.VISIBLE
            iv_expand_activity_detail.animate().setDuration(30).rotation(0f).start()
        } else {
            showIndeterminate()
            viewModel.detail(dataId).autoDispose(this)
                    .subscribeObservable({
                        detailImg.clear()
                        // With an error code or an empty goodDetil, the list is cleared but shown
                        // empty, and the flag stays false so the next expand tries again; a
                        // network error leaves the list hidden.
                        if (it.code == 1 && !TextUtils.isEmpty(it.data.goodDetil)) {
                            it.data.goodDetil?.split(",")?.forEach { s ->
                                detailImg.add(UrlUtils.formatUrl(s))
                            }
                            imgAdapter.notifyDataSetChanged()
                            loadDetailSuccess = true
                        }
                        rv_detail_activity_detail.visibility = View.VISIBLE
                        iv_expand_activity_detail.animate().setDuration(30).rotation(0f).start()
                        dismissIndeterminate()
                    }, {
                        dismissIndeterminate()
                    })
        }
    }

    /**
     * Sends a usage count and ignores the result; type 1 comes from share and 2 from the voucher
     * button.
     */
    private fun addEventClick(type: Int) {
        viewModel.goodsUserTotal(type).autoDispose(this).subscribeObservable({})
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        countTimer?.cancel()
    }

    /**
     * Both calendar permissions are requested each time, and nothing happens if they are refused.
     * type 0 adds an event named after the item at the time parsed with "yyyy-MM-dd HH:mm"; any
     * other type deletes events matched by that title.
     */
    private fun addCalendarEvent(detail: Detail, type: Int) {
        RxPermissions(this)
                .request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                .subscribe { granted ->
                    if (granted) {
                        if (type == 0) {
                            var beginTime = DateUtil.parseTime(time, "yyyy-MM-dd HH:mm")

                            CalendarReminder.addCalendarEvent(this@LimitDetailActivity, detail.title, beginTime)
                        } else {
                            CalendarReminder.deleteCalendarEvent(this@LimitDetailActivity, detail.title)
                        }
                    }
                }
    }
}
