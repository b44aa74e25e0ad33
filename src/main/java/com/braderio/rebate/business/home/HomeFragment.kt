/*
 * Runs the home screen: it loads a list of menu columns and turns each into a TabFragment page in
 * a ViewPager. It also cycles short bullet tips on a Timer, loads a top banner image, and routes
 * the search, message and scan clicks. The User event only sets the `fresh` flag, and `onResume`
 * reloads the menus when that flag is set. `adCount` is shared by the timer task and the tip
 * click, so a click opens whichever tip is on screen. The EventBus registration and the timer are
 * both started in `onViewCreated` and stopped in `onDestroyView`, because the event handlers and
 * timer ticks touch views.
 */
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
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.account.QrActivity
import com.braderio.rebate.business.account.QuickRegisterActivity
import com.braderio.rebate.business.adapter.HomePagerAdapter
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class HomeFragment : BaseFragment() {
    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * `viewModel` supplies the menus and the unread-message state, while `homeViewModel` supplies
     * the bullet tips and the top banner.
     */
    private lateinit var viewModel: CategoryViewModel
    /**
     * Set by a User event and read in `onResume` to trigger a menu reload; every menu response
     * clears it, whether it succeeds or fails.
     */
    private var fresh = false
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var timer: Timer
    /**
     * Each timer tick increments this, and the value modulo the bullet count picks the tip. For
     * example, with 3 bullets and adCount 4, the tip at index 1 is shown.
     */
    private var adCount = 0
    private var detail: ActiveDetail? = null
    /**
     * Last width applied to the small search view, kept so the offset listener can skip layout
     * updates that change nothing.
     */
    private var lastOffset = 0
    private var isHideTop = false
    /**
     * Pages currently held by the pager; `initTab` removes them from the child fragment manager
     * before it rebuilds the list.
     */
    private val fragments = ArrayList<Fragment>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the spacer view to the status bar height so the content starts below the status
        // bar.
        tv_bar_fragment_home_test.layoutParams = (tv_bar_fragment_home_test.layoutParams as RelativeLayout.LayoutParams).apply {
            height = com.wuhenzhizao.titlebar.statusbar.StatusBarUtils.getStatusBarHeight(context)
        }

        // This registration is paired with the `unregister` call in `onDestroyView`, so events
        // arrive only while the views exist.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        timer = Timer()
        initListen()
        getHomeData()
        getBulletData()
        getTopImg()
    }

    /**
     * Keeps the response in `detail` so the banner click can navigate through SkipTool; until the
     * response arrives, the click does nothing.
     */
    private fun getTopImg() {
        homeViewModel.activeTopDraw().autoDispose(this).subscribeObservable({ response ->
            detail = response.data
            ImageLoader.load(iv_sign_fragment_home_test, response.data.androidImg)
        })
    }


    /**
     * Replaces any running timer with a new one so a retry does not stack two schedules; a
     * cancelled Timer cannot accept new tasks, which is why a fresh instance is created.
     */
    private fun getBulletData() {
        if (timer != null) {
            timer.cancel()
        }
        timer = Timer()
        // Once the page-1 bullets arrive, the first tip appears 5 seconds later and the next one
        // every 13 seconds after that.
        homeViewModel.bulletScreenList(1).autoDispose(this).subscribeObservable({ response ->
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The task runs on the timer thread, so the view changes are posted to the UI
                    // thread; the safe calls skip them once the view reference is null.
                    tv_tips_fragment_home_test?.post {
                        adCount++
                        tv_tips_fragment_home_test?.text = homeViewModel.bullets()[adCount % homeViewModel.bullets().size].title
                        tv_tips_fragment_home_test?.visibility = View.VISIBLE
                    }
                    // Each tip is hidden 10 seconds after it is shown, so in every 13-second cycle
                    // it is visible for 10 seconds and gone for 3.
                    tv_tips_fragment_home_test?.postDelayed({
                        tv_tips_fragment_home_test?.visibility = View.GONE
                    }, 10 * 1000)
                }
            }
                    , 5 * 1000, 13 * 1000)
        })
    }

    /**
     * 初始化监听
     */
    private fun initListen() {
        // The retry button on the error overlay reloads both the menus and the bullet tips.
        btn_tip_no_search.setOnClickListener {
            getHomeData()
            getBulletData()
        }

        rl_search_fragment_home_test.setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }


        iv_message_fragment_home_test.setOnClickListener {
            // Users who are not logged in are sent to login instead of the message list.
            if (!UserZone.isLogin(context!!))
                startActivity(Intent(context, LoginActivity::class.java))
            else
                startActivity(Intent(context, MsgActivity::class.java))
        }
        tv_tips_fragment_home_test.setOnClickListener {
            startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("good_phone", homeViewModel.bullets()[adCount % homeViewModel.bullets().size].phone)
                    .putExtra("good_id", homeViewModel.bullets()[adCount % homeViewModel.bullets().size].data_id))
        }
        iv_sign_fragment_home_test.setOnClickListener {
            if (detail == null) return@setOnClickListener
            SkipTool.start(context, detail!!)
        }
        iv_scan_fragment_home_test.setOnClickListener {
            // The scan result comes back to `onActivityResult` under `SCAN_CODE`.
            startActivityForResult(Intent(context, QrActivity::class.java), QrActivity.SCAN_CODE)
        }
        app_fragment_home_test.addOnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            val offset = Math.abs(verticalOffset) * 2
            val layoutParams = tv_small_search_fragment_home_test.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = if (offset > com.wuhenzhizao.titlebar.utils.ScreenUtils.dp2PxInt(context, 60f)) com.wuhenzhizao.titlebar.utils.ScreenUtils.dp2PxInt(context, 60f) else offset
            // Most scroll callbacks leave the capped width unchanged, so returning early avoids
            // re-requesting layout.
            if (layoutParams.width == lastOffset) return@addOnOffsetChangedListener
            lastOffset = layoutParams.width
            tv_small_search_fragment_home_test.layoutParams = layoutParams
        }
        tv_small_search_fragment_home_test.setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }
    }


    /**
     * 获取首页数据
     */
    private fun getHomeData() {
        println("getHomeData")
        // The loading indicator is dismissed by `initTab` on success, by `errorView` when the code
        // is not 1, or directly in the error branch.
        showLoading()
        viewModel.menus().autoDispose(this).subscribeObservable({
            // A code of 1 counts as success; after building the tabs, `checkNet` can still show
            // the overlay if the device is offline.
            if (it.code == 1) {
                initTab(it)
                no_search_fragment_home_test.visibility = View.GONE
                checkNet()
            } else {
                errorView()
            }
            fresh = false
        }, {
            checkNet()
            dismissLoading()
            fresh = false
        })
    }

    /**
     * Turns the empty-state overlay into a no-network screen with a retry button.
     */
    private fun errorView() {
        dismissLoading()
        no_search_fragment_home_test.setBackgroundColor(Color.parseColor("#f1f1f1"))
        no_search_fragment_home_test.visibility = View.VISIBLE
        iv_tip_no_search.setImageResource(R.drawable.ic_fresh)
        tv_tip_no_search.text = getString(R.string.label_no_net)
        btn_tip_no_search.visibility = View.VISIBLE
        btn_tip_no_search.text = getString(R.string.label_click_fresh)
        // swallow clicks on the error overlay
        no_search_fragment_home_test.setOnClickListener { }
    }

    /**
     * Removes the old pages and executes that removal immediately, so they are detached before the
     * new adapter is set. It then builds one TabFragment per menu in order, using each menu's
     * `column_name` as the tab title.
     */
    private fun initTab(menus: Response<List<Menu>>) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        val count = fragments.size
        (0 until count).map { fragments[it] }.forEach { fragmentTransaction.remove(it) }
        fragmentTransaction.commit()
        childFragmentManager.executePendingTransactions()
        vp_fragment_home_test.removeAllViews()
        vp_fragment_home_test.removeAllViewsInLayout()
        val names = ArrayList<String>()
        fragments.clear()
        menus.data.forEach {
            val fragment = TabFragment.newInstance(it.id)
            names.add(it.column_name)
            fragments.add(fragment)
        }
        val adapter = HomePagerAdapter(childFragmentManager, fragments, names)

        vp_fragment_home_test.adapter = adapter
        // Keeps up to 15 pages on each side alive, so switching tabs does not recreate their
        // fragments.
        vp_fragment_home_test.offscreenPageLimit = 15
        // The tab strip is bound only after the adapter is set, so it can read the page titles.
        dynamic_fragment_home_test.setViewPager(vp_fragment_home_test)
        adapter.notifyDataSetChanged()
        dismissLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fresh(user: User) {
        fresh = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun homeFresh(fake: FakeFresh) {
        fresh = false
        getHomeData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideTop(hideTop: FakeHideTop) {
        app_fragment_home_test.setExpanded(!hideTop.isHide, true)
        EventBus.getDefault().post(SearchHide(hideTop.isHide))
        isHideTop = hideTop.isHide

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        // Each time the fragment resumes, it re-checks the network, reloads the menus if they are
        // flagged stale, refreshes the unread dot and logs an analytics event.
        super.onResume()
        checkNet()
        if (fresh)
            getHomeData()
        getMsg()
        MobclickAgent.onEvent(context, "115", getString(R.string.umeng_home))
    }

    /**
     * When offline, it shows the error overlay and a toast; when online, it only hides the
     * overlay.
     */
    private fun checkNet() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            errorView()
            ToastUtils.show(R.string.please_check_network)
        } else {
            no_search_fragment_home_test.visibility = View.GONE
        }
    }


    private fun getMsg() {
        viewModel.unreadMsg().autoDispose(this).subscribeObservable({
            if (it.code == 1)
                // The dot shows only when `data.isRead` is true; a code other than 1 or a failed
                // request hides it.
                iv_dot_fragment_home_test.visibility = if (it.data.isRead) View.VISIBLE else View.GONE
            else
                iv_dot_fragment_home_test.visibility = View.GONE
        }, {
            iv_dot_fragment_home_test.visibility = View.GONE
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SCAN_CODE is the request code used to launch QrActivity. A result_type of 1 carries the
        // scanned text, and 2 means the scan failed. Other types are ignored.
        if (requestCode == QrActivity.SCAN_CODE) {
            if (data?.extras == null) return
            if (data.extras.getInt("result_type") == 1) {
                val result = data.extras.getString("result_string")
                // The invite code is read from the `inviteCode` parameter of the scanned URL; a
                // missing or empty value shows the failure toast.
                val shareCode = UrlUtils.getParam(result, "inviteCode")
                if (!TextUtils.isEmpty(shareCode)) {
                    dealCodeResult(shareCode)
                    println("qrcode $shareCode")
                } else {
                    ToastUtils.show(R.string.qr_failed)
                }
            } else if (data.extras.getInt("result_type") == 2) {
                ToastUtils.show(R.string.qr_failed)
            }
        }
    }

    /**
     * A logged-in user who already has `referees` set is refused. A logged-in user without one
     * opens InviteCodeActivity with the code, and a user who is not logged in opens
     * QuickRegisterActivity with request code 102.
     */
    private fun dealCodeResult(shareCode: String) {
        if (UserZone.isLogin(context!!)) {
            val user = UserZone.getUser(context)
            if (!TextUtils.isEmpty(user?.referees)) {
                ToastUtils.show(R.string.label_invite_modify_error)
                return
            }
            startActivity(Intent(context, InviteCodeActivity::class.java).putExtra("invite_code", shareCode))
        } else {
            val intent = Intent(context, QuickRegisterActivity::class.java).putExtra("search_str", shareCode)
            startActivityForResult(intent, 102)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Stopping the timer here ends the tip ticks, which would otherwise keep posting to views
        // that no longer exist.
        timer.cancel()
    }

}
