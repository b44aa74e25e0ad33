/*
 * Shows one time slot of limited-time goods in a pull-to-refresh list, and lets a logged-in user
 * book or cancel a reminder for each good. The fragment arguments carry the slot start time and a
 * type, and these feed every list request, the detail screen extras and the countdown. Each full
 * reload resets paging and restarts a countdown to the slot start. When that countdown finishes,
 * or when a list that was showing goods reloads empty, the string "limit fresh" is posted on the
 * default EventBus. A booking sends the new state to the server, copies it into the stored detail
 * if one was seen, syncs a calendar event and then reloads.
 */
package com.braderio.rebate.business.limit

import io.reactivex.functions.Consumer
import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.braderio.base.ui.BaseFragment
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.LimitAdapter
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.detail.DetailViewModel
import com.braderio.rebate.business.detail.LimitDetailActivity
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import com.braderio.util.CalendarReminder
import com.braderio.util.DateUtil
import kotlinx.android.synthetic.main.fragment_limit.*
import org.greenrobot.eventbus.EventBus

class LimitFragment : BaseFragment() {
    private lateinit var viewModel: LimitViewModel
    private lateinit var detailViewModel: DetailViewModel
    private lateinit var adapter: LimitAdapter
    /**
     * Sent with every list request; read from the "type" argument, with 0 when it is absent.
     */
    private var type: Int = 0
    /**
     * Page number for list requests: reset to 1 by a full reload and incremented by any other
     * load.
     */
    private var index = 1
    /**
     * 是否收藏
     */
    private var isCollect = false
    /**
     * 商品信息
     */
    private var good: Detail? = null

    /**
     * Only one timer is held; startTimer cancels the old one before creating the next.
     */
    private var countTimer: CountDownTimer? = null

    /**
     * Slot start in "yyyy-MM-dd HH:mm" form, parsed for the countdown and for the calendar event
     * time.
     */
    private var time = ""

    companion object {
        /**
         * The same key also names the time extra passed to LimitDetailActivity.
         */
        val SEARCH_TIME = "time"

        fun newInstance(time: String, type: Int): LimitFragment {
            val fragment = LimitFragment()

            val args = Bundle()
            args.putString(SEARCH_TIME, time)
            args.putInt("type", type)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_limit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(LimitViewModel::class.java)
        detailViewModel = ViewModelProviders.of(this).get(DetailViewModel::class.java)
        // Throws if the fragment was created without the bundle that newInstance builds.
        time = arguments!!.getString(SEARCH_TIME)
        type = arguments!!.getInt("type", 0)

        // The adapter shares viewModel.goods, so changes made by list requests only appear after
        // notifyDataSetChanged.
        adapter = LimitAdapter(viewModel.goods)
        adapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onClick(view: View, position: Int) {
                startActivity(Intent(context, LimitDetailActivity::class.java)
                        .putExtra("limit_type", viewModel.goods[position].tqgType)
                        .putExtra("limit_is_appointment", viewModel.goods[position].appointment)
                        .putExtra("good_id", viewModel.goods[position].dataId)
                        .putExtra(SEARCH_TIME, time))
            }
        })
        rv_fragment_limit.layoutManager = LinearLayoutManager(context)
        rv_fragment_limit.adapter = adapter

        sm_fragment_limit.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            loadData(true)
        })
        sm_fragment_limit.setEnableLoadMore(false)

        // The callback receives the tapped good, its new appointment state and its list position;
        // logged-out users are sent to login instead.
        adapter.setAppoint { good, state, pos ->
            if (!UserZone.isLogin(context!!)) {
                startActivity(Intent(context, LoginActivity::class.java))
                return@setAppoint
            }

            // Reset per tap; it becomes true only when the stored detail for this id emits a
            // non-null value, which is then kept in good.
            isCollect = false
            detailViewModel.observeDetail(good.dataId).observe(this, Observer {
                if (it != null) {
                    isCollect = true
                    this.good = it
                }

            })

            viewModel.addMessagePush(good.dataId, state, time)
                    .autoDispose(this)
                    .subscribeProxy(Consumer { _ ->

                        viewModel.goods[pos].appointment = state
                        // The stored detail is rewritten only when the observer above has already
                        // delivered one.
                        if (isCollect) {
                            this.good?.appointment = state
                            detailViewModel.update(this.good!!)
                        }

                        initPermission(good, state)
                        loadData(true)
                    })
        }
    }

    /**
     * clear=true loads page 1 and restarts the countdown; clear=false requests the next page.
     */
    fun loadData(clear: Boolean) {
        if (clear) {
            index = 1

            // 开启定时器
            startTimer()
        } else {
            index++
        }

        // Captured before the request so the empty-result check compares against what was on
        // screen beforehand.
        val hadGoods = viewModel.goods.isNotEmpty()
        viewModel.xsqgList(time, type, index, clear)
                .autoDispose(this)
                .subscribeProxy(Consumer({
                    sm_fragment_limit.finishRefresh()
                    adapter.notifyDataSetChanged()

                    // A page that comes back empty where goods were shown posts the same "limit fresh"
                    // event as the countdown finishing. A slot empty from the start does not: the pages
                    // rebuilt for the event would load it empty again, and post again.
                    if (it.data.isEmpty() && hadGoods) {
                        // 发送通知
                        EventBus.getDefault().post("limit fresh")
                    }
                }), Consumer {
                    // On error only the refresh indicator is stopped, and the list is left as it
                    // was.
                    sm_fragment_limit.finishRefresh()
                })
    }

    /**
     * Every return to the fragment reloads page 1 and restarts the countdown.
     */
    override fun onResume() {
        super.onResume()
        loadData(true)
    }

    private fun startTimer() {
        // A slot whose start is now or already past gets no countdown, and its label is hidden.
        if (!isNext(time)) {
            tv_time_fragment_limit.visibility = View.GONE
            return
        }

        tv_time_fragment_limit.visibility = View.VISIBLE
        // For example, a slot at 10:00 with the clock at 09:30 gives 1,800,000 ms; isNext has
        // already made the difference positive.
        val interval = getTimeDis(time)
        // Tick once per second.
        val countdown = 1000L

        if (countTimer != null) {
            countTimer?.cancel()
            countTimer = null
        }
        countTimer = object : CountDownTimer(interval, countdown) {
            override fun onTick(millisUntilFinished: Long) {
                // Each tick recomputes the remaining time from the clock instead of using
                // millisUntilFinished.
                if (TextUtils.isEmpty(time)) {
                    return
                }
                val nextTime = getTimeDisStr(time)
                if (nextTime.isEmpty()) {
                    return
                }
                // Skip text that does not have at least three colon-separated parts.
                if (nextTime.split(":").size < 3) {
                    return
                }
                // getString needs an attached fragment, so ticks that arrive after detaching are
                // ignored.
                if (!isAdded) {
                    return
                }
                tv_time_fragment_limit.setText(String.format(this@LimitFragment.getString(R.string.before_start, nextTime)))
            }

            // Reaching the slot start posts the same event as an empty reload.
            override fun onFinish() {
                // 发送通知
                EventBus.getDefault().post("limit fresh")
            }
        }
        countTimer?.start()
    }

    /**
     * The remaining milliseconds until the slot start, formatted by DateUtil.getHomeTime.
     */
    private fun getTimeDisStr(limitTime: String): String {
        val currentTime = System.currentTimeMillis()
        return DateUtil.getHomeTime(DateUtil.parseTime(limitTime, "yyyy-MM-dd HH:mm") - currentTime)
    }

    /**
     * Absolute distance between now and the slot start, used as the timer length.
     */
    private fun getTimeDis(limitTime: String): Long {
        val currentTime = System.currentTimeMillis()
        return Math.abs(DateUtil.parseTime(limitTime, "yyyy-MM-dd HH:mm") - currentTime)
    }

    /**
     * True only when the slot start is strictly after now.
     */
    private fun isNext(limitTime: String): Boolean {
        val currentTime = System.currentTimeMillis()
        return DateUtil.parseTime(limitTime, "yyyy-MM-dd HH:mm") - currentTime > 0
    }

    @SuppressLint("CheckResult")
    private fun initPermission(entity: GoodEntity, state: Int) {
        // RxPermissions emits true only when both calendar permissions are granted; otherwise
        // nothing is changed.
        RxPermissions(this).request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                .subscribe(Consumer<Boolean> {
                    if (it) {
                        // State 0 adds an event titled with the good's title at the slot start;
                        // any other state deletes events by that title.
                        if (state == 0) {
                            val startTime = DateUtil.parseTime(time, "yyyy-MM-dd HH:mm")
                            CalendarReminder.addCalendarEvent(context, entity.title, startTime)
                        } else {
                            CalendarReminder.deleteCalendarEvent(context, entity.title)
                        }
                    }
                })
    }
}
