package com.braderio.rebate.business.home

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.umeng.analytics.MobclickAgent
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.utils.ScreenUtils
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.HomePagerAdapter
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.account.QrActivity
import com.braderio.rebate.business.account.QuickRegisterActivity
import com.braderio.rebate.business.category.CategoryViewModel
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.business.msg.MsgActivity
import com.braderio.rebate.business.search.SearchActivity
import com.braderio.rebate.business.settings.InviteCodeActivity
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.FakeFresh
import com.braderio.rebate.entity.FakeHideTop
import com.braderio.rebate.entity.Menu
import com.braderio.rebate.entity.SearchHide
import com.braderio.rebate.entity.User
import com.braderio.rebate.util.SkipTool
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.NetworkUtils
import com.braderio.util.UrlUtils

import kotlinx.android.synthetic.main.fragment_home_test.*

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeTestFragment : BaseFragment() {

    private lateinit var viewModel: CategoryViewModel
    private var fresh: Boolean = false
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var timer: Timer
    private var adCount: Int = 0
    private var detail: ActiveDetail? = null
    private var lastOffset: Int = 0
    private var isHideTop = false

    companion object {
        fun newInstance(): HomeTestFragment {
            return HomeTestFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lp = tv_bar_fragment_home_test.layoutParams as RelativeLayout.LayoutParams
        lp.height = StatusBarUtils.getStatusBarHeight(context)
        tv_bar_fragment_home_test.layoutParams = lp
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        timer = Timer()
        initListen()
        getHomeData()
        getBulletData()
        getTopImg()
    }

    private fun getTopImg() {
        homeViewModel.activeTopDraw().autoDispose(this).subscribeObservable {
            detail = it.data
            ImageLoader.load(iv_sign_fragment_home_test, it.data.androidImg)
        }
    }

    private fun getBulletData() {
        // Cancelling first keeps the retry button from stacking a second bullet schedule. A
        // cancelled Timer cannot schedule again, so a new one is made.
        if (timer != null) timer.cancel()
        timer = Timer()
        homeViewModel.bulletScreenList(1).autoDispose(this).subscribeObservable {
            // The first bullet appears after 5 s and then every 13 s. Each one hides 10 s after it
            // shows, so the strip stays empty for about 3 s between bullets.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer thread, so view changes are posted to the main
                    // thread. The safe calls cover the view being gone once the fragment's view is
                    // destroyed.
                    tv_tips_fragment_home_test?.post {
                        // adCount is incremented before it is used, so with 3 bullets the order is
                        // index 1, 2, 0, 1 and so on.
                        adCount++
                        tv_tips_fragment_home_test?.text = homeViewModel.bullets[adCount % homeViewModel.bullets.size].title
                        tv_tips_fragment_home_test?.visibility = View.VISIBLE
                    }
                    tv_tips_fragment_home_test?.postDelayed({
                        tv_tips_fragment_home_test?.visibility = View.GONE
                    }, 10000)
                }
            }, 5000, 13000)
        }
    }

    private fun initListen() {
        btn_tip_no_search.setOnClickListener {
            getHomeData()
            getBulletData()
        }
        rl_search_fragment_home_test.setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }
        iv_message_fragment_home_test.setOnClickListener {
            if (!UserZone.isLogin(context!!)) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                startActivity(Intent(context, MsgActivity::class.java))
            }
        }
        tv_tips_fragment_home_test.setOnClickListener {
            // This is the same index as the text currently shown, because adCount only changes on
            // the next timer tick.
            startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("good_phone", homeViewModel.bullets[adCount % homeViewModel.bullets.size].phone)
                    .putExtra("good_id", homeViewModel.bullets[adCount % homeViewModel.bullets.size].data_id))
        }
        iv_sign_fragment_home_test.setOnClickListener {
            detail?.apply {
                SkipTool.start(context, this)
            }
        }
        iv_scan_fragment_home_test.setOnClickListener {
            startActivityForResult(Intent(context, QrActivity::class.java), QrActivity.SCAN_CODE)
        }
        app_fragment_home_test.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            var offset = Math.abs(verticalOffset) * 2
            val lp = tv_small_search_fragment_home_test.layoutParams as LinearLayout.LayoutParams
            if (offset > ScreenUtils.dp2PxInt(context, 60f)) {
                offset = ScreenUtils.dp2PxInt(context, 60f)
            }
            lp.width = offset
            // Reassigning layoutParams requests a layout, so it is skipped when the width has not
            // changed since the last callback.
            if (offset == lastOffset) return@OnOffsetChangedListener
            lastOffset = offset
            tv_small_search_fragment_home_test.layoutParams = lp
        })
        tv_small_search_fragment_home_test.setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    private fun getHomeData() {
        println("MainActivity getRegulation getHomeData start")
        showDefaultLoading()
        viewModel.getMenuList().autoDispose(this).subscribeObservable({
            if (it.code == 1) {
                initTab(it)
                no_search_fragment_home_test.visibility = View.GONE
                checkNet()
            } else errorView()
            // The fresh flag is cleared whatever the result, so a pending reload from a User event
            // is not repeated on the next resume.
            fresh = false
            println("MainActivity getRegulation getHomeData end")
        }, {
            checkNet()
            dismissLoading()
            fresh = false
        })
    }

    private fun errorView() {
        dismissLoading()
        no_search_fragment_home_test.setBackgroundColor(Color.parseColor("#f1f1f1"))
        no_search_fragment_home_test.visibility = View.VISIBLE
        iv_tip_no_search.setImageResource(R.drawable.ic_fresh)
        tv_tip_no_search.text = getString(R.string.label_no_net)
        btn_tip_no_search.visibility = View.VISIBLE
        btn_tip_no_search.text = getString(R.string.label_click_fresh)
        // consume clicks on the error overlay so they don't reach the views below
        no_search_fragment_home_test.setOnClickListener { }
    }

    private val fragments = ArrayList<Fragment>()

    private fun initTab(menus: Response<List<Menu>>) {
        val fm = childFragmentManager
        // The old tab fragments are removed and committed synchronously before the list is
        // cleared. This keeps the new adapter from picking up stale instances.
        val ft = childFragmentManager.beginTransaction()
        fragments.forEach {
            ft!!.remove(it)
        }
        ft!!.commitNow()
        fm.executePendingTransactions()
        vp_fragment_home_test.removeAllViews()
        vp_fragment_home_test.removeAllViewsInLayout()
        val title = ArrayList<String>()
        fragments.clear()
        menus.data.forEach {
            val fragment = TabFragment.newInstance(it.id)
            title.add(it.column_name)
            fragments.add(fragment)
        }
        val pagerAdapter = HomePagerAdapter(childFragmentManager, fragments, title)
        vp_fragment_home_test.adapter = pagerAdapter
        // This keeps up to 11 pages on each side of the current tab alive instead of recreating
        // them while swiping.
        vp_fragment_home_test.offscreenPageLimit = 11
        dynamic_fragment_home_test.setViewPager(vp_fragment_home_test)
        pagerAdapter.notifyDataSetChanged()
        dismissLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fresh(user: User) {
        fresh = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun homeFresh(fake: FakeFresh) {
        // Unlike the User event, FakeFresh reloads right away.
        fresh = false
        getHomeData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideTop(hideTop: FakeHideTop) {
        // isHide collapses the app bar and false expands it, both animated. The same flag is
        // forwarded as SearchHide.
        app_fragment_home_test.setExpanded(!hideTop.isHide, true)
        EventBus.getDefault().post(SearchHide(hideTop.isHide))
        isHideTop = hideTop.isHide
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        timer.cancel()
    }

    override fun onResume() {
        super.onResume()
        checkNet()
        // This reloads only after a User event has arrived since the last load.
        if (fresh) getHomeData()
        getMsg()
        MobclickAgent.onEvent(context, "115", getString(R.string.umeng_home))
    }

    private fun checkNet() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            errorView()
            ToastUtils.showResource(R.string.please_check_network)
        } else no_search_fragment_home_test.visibility = View.GONE
    }

    private fun getMsg() {
        viewModel.getReadMsg().autoDispose(this).subscribeObservable({
            if (it.code == 1) {
                iv_dot_fragment_home_test.visibility = if (it.data.isRead()) View.VISIBLE else View.GONE
            } else iv_dot_fragment_home_test.visibility = View.GONE
        }, {
            iv_dot_fragment_home_test.visibility = View.GONE
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SCAN_CODE matches the request code used when starting QrActivity.
        if (requestCode == QrActivity.SCAN_CODE) {
            data?.apply {
                val bundle = extras ?: return
                // result_type 1 carries a scanned string with an inviteCode parameter, and 2 means
                // the scan failed. Any other value is ignored.
                if (bundle.getInt("result_type") == 1) {
                    val code = UrlUtils.getParam(bundle.getString("result_string"), "inviteCode")
                    if (!TextUtils.isEmpty(code)) {
                        dealCodeResult(code)
                        println("qrcode $code")
                    } else {
                        ToastUtils.showResource(R.string.qr_failed)
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.showResource(R.string.qr_failed)
                }
            }
        }
    }

    private fun dealCodeResult(code: String) {
        if (UserZone.isLogin(context!!)) {
            val user = UserZone.getUser(context)
            // A logged-in user who already has referees cannot take another invite code.
            if (!TextUtils.isEmpty(user?.referees)) {
                ToastUtils.showResource(R.string.label_invite_modify_error)
                return
            }
            startActivity(Intent(context, InviteCodeActivity::class.java).putExtra("invite_code", code))
        } else {
            // Users who are not logged in go to quick registration with the code passed as
            // "search_str".
            startActivity(Intent(context, QuickRegisterActivity::class.java).putExtra("search_str", code))
        }
    }
}
