/*
 * Drives the "me" tab: it shows the signed-in user's profile, earnings, unread-message dot, an
 * optional WeChat service row and two four-column menu grids, and sends taps on to other screens.
 * onViewCreated wires the listeners and grids once. onResume, onHiddenChanged (when shown) and
 * pull-to-refresh all call initUserData, which acts only when a token is stored: it reloads the
 * message dot and WeChat row, and through getUserData it calls getEarn and initUserView. Actions
 * that need a bound Taobao open id go through getTaoPer, whose confirm runs loginTaoBao to log
 * out, log in through the Alibc SDK, bind on the server and reload earnings.
 */
package com.braderio.rebate.business.me

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ali.auth.third.login.callback.LogoutCallback
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.CenterAdapter
import com.braderio.rebate.business.account.AccountViewModel
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.draw.DrawActivity
import com.braderio.rebate.business.msg.MsgActivity
import com.braderio.rebate.business.settings.BindAliActivity
import com.braderio.rebate.business.settings.SettingActivity
import com.braderio.rebate.business.settings.SettingViewModel
import com.braderio.rebate.business.widget.PromptDialog
import com.braderio.rebate.business.widget.NoTitleDialog
import com.braderio.rebate.business.widget.RebateHeader
import com.braderio.rebate.entity.CenterEntity
import com.braderio.rebate.entity.CenterMoney
import com.braderio.rebate.entity.MyWeChat
import com.braderio.rebate.entity.Profit
import com.braderio.rebate.entity.ReadMsg
import com.braderio.rebate.entity.User
import com.braderio.rebate.entity.UserEntity
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import com.braderio.util.ClipboardHelper
import com.braderio.util.NetworkUtils
import com.braderio.util.Prefs
import io.reactivex.functions.Consumer
import java.text.DecimalFormat

/**
 * 我的
 */
class MeFragment : BaseFragment() {

    /**
     * Builds both menu lists and fetches profit, red-packet totals, read state and the WeChat
     * service; getEarn writes into its orderMenu list and then redraws orderAdapter, so the change
     * only appears if that list is the one backing the order grid.
     */
    private lateinit var viewModel: MeViewModel

    /*我的两个菜单*/
    private lateinit var orderAdapter: CenterAdapter
    /**
     * Both adapters are assigned in initCenterMenu during onViewCreated; being lateinit, reading
     * them before that throws.
     */
    private lateinit var otherAdapter: CenterAdapter

    /**
     * Used here only for validateToken in getUserData.
     */
    private lateinit var accountModel: AccountViewModel

    /**
     * Used here only to bind the Taobao session to the account in loginTaoBao.
     */
    private lateinit var settingViewModel: SettingViewModel

    companion object {

        /**
         * Sets no arguments bundle; all per-user state is read from UserZone and the view models
         * when the view loads.
         */
        fun newInstance(): MeFragment {
            return MeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sizes a spacer to the status bar height so the header below clears the status bar; the
        // cast requires the spacer's parent to be a RelativeLayout.
        val status = view.findViewById<TextView>(R.id.tv_bar_fragment_me)
        val lp = status.layoutParams as RelativeLayout.LayoutParams
        lp.height = com.wuhenzhizao.titlebar.statusbar.StatusBarUtils.getStatusBarHeight(context)
        status.layoutParams = lp

        // Providers are scoped to this fragment, so these view models outlive configuration
        // changes but are not shared with the activity.
        viewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        accountModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)

        // Both helpers read view!!, which is set by now; initCenterMenu also needs viewModel
        // assigned above.
        initSm()

        initCenterMenu()

        view.findViewById<ImageView>(R.id.iv_msg_fragment_me).setOnClickListener {
            var intent: Intent? = null
            // Opens the inbox when logged in, otherwise the login screen, so intent is never null
            // when started.
            if (UserZone.isLogin(context!!)) {
                intent = Intent(context, MsgActivity::class.java)
            } else {
                intent = Intent(context, LoginActivity::class.java)
            }
            startActivity(intent)
        }

        view.findViewById<RelativeLayout>(R.id.rl_head_fragment_me).setOnClickListener {
            // Does nothing without a stored token; see openMySettings.
            openMySettings()
        }

        view.findViewById<ImageView>(R.id.iv_bind_ali_fragment_me).setOnClickListener {
            getTaoPer()
        }
        // Only pull-to-refresh is used; each pull reruns initUserData, and finishRefresh is called
        // only from getEarn.
        view.findViewById<SmartRefreshLayout>(R.id.sm_fragment_me).setEnableLoadMore(false)
        view.findViewById<SmartRefreshLayout>(R.id.sm_fragment_me).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                initUserData()
            }
        })
        view.findViewById<ImageView>(R.id.iv_closed_fragment_me).setOnClickListener {
            // Persists the closed flag that initUserView reads, so the notice stays hidden on
            // later loads too.
            Prefs.put(context, "sp_closed_notice", true)
            val linearLayout = view.findViewById<LinearLayout>(R.id.ll_open_notice_fragment_me)
            linearLayout.visibility = View.GONE
        }
        view.findViewById<Button>(R.id.btn_notice_fragment_me).setOnClickListener {
            // Sends the user to the system details page for this app.
            openSetting()
        }
        view.findViewById<RelativeLayout>(R.id.rl_sign_fragment_me).setOnClickListener {
            // Sign-in and invite pages open in the shared web activity, which is given its title
            // and URL through the title_txt and web_url extras.
            startActivity(Intent(context, CommonWebActivity::class.java)
                    .putExtra("title_txt", context!!.getString(R.string.label_ji_fen_sign))
                    .putExtra("web_url", "https://www.app.example/signIn/#/"))
        }
        view.findViewById<RelativeLayout>(R.id.rl_invite_fragment_me).setOnClickListener {
            startActivity(Intent(context, CommonWebActivity::class.java)
                    .putExtra("title_txt", getString(R.string.title_share_invite_code))
                    .putExtra("web_url", "https://www.app.example/rbui/#/inviate"))
        }
        view.findViewById<RelativeLayout>(R.id.rl_earn_fragment_me).setOnClickListener {
            // Earnings detail needs a bound Taobao open id; without one the bind prompt appears
            // instead.
            if (TextUtils.isEmpty(UserZone.getUserTbOpenId(context!!))) {
                getTaoPer()
                return@setOnClickListener
            }
            startActivity(Intent(context, EarnDetailActivity::class.java))
        }

    }

    private fun initSm() {
        // Reads view!!, so it must run after onCreateView has returned, as it does from
        // onViewCreated.
        view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_me)
                .setRefreshHeader(RebateHeader(context))
    }

    /**
     * 打开本应用的系统详情设置页
     */
    private fun openSetting() {
        val mIntent = Intent()
        // The new-task flag lets the settings screen start from a non-activity-task context.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // API 9 and above use the standard app-details action with a package URI; API 8 and below
        // target the old settings component with a package extra. Since one branch is ">= 9" and
        // the other "<= 8", every SDK level gets an action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            mIntent.data = Uri.fromParts("package", context?.packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            mIntent.action = Intent.ACTION_VIEW
            mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            mIntent.putExtra("com.android.settings.ApplicationPkgName", context?.packageName)
        }
        startActivity(mIntent)
    }

    /**
     * 初始化菜单
     */
    private fun initCenterMenu() {
        /*订单*/
        val orderCenter = viewModel.buildOrderMenu()
        orderAdapter = CenterAdapter(orderCenter)
        // Both grids use four columns, and nested scrolling is off so they move with the outer
        // refresh layout instead of scrolling on their own.
        view!!.findViewById<RecyclerView>(R.id.rv_order_fragment_me).layoutManager = GridLayoutManager(context, 4)
        view!!.findViewById<RecyclerView>(R.id.rv_order_fragment_me).adapter = orderAdapter
        view!!.findViewById<RecyclerView>(R.id.rv_order_fragment_me).isNestedScrollingEnabled = false

        // Every tap goes through gotoDetail, which gates some entry types on the Taobao binding.
        orderAdapter.setOnItemClick { gotoDetail(it) }

        /*其他*/
        val other = viewModel.buildOtherMenu()
        otherAdapter = CenterAdapter(other)
        view!!.findViewById<RecyclerView>(R.id.rv_other_fragment_me).layoutManager = GridLayoutManager(context, 4)
        view!!.findViewById<RecyclerView>(R.id.rv_other_fragment_me).adapter = otherAdapter
        view!!.findViewById<RecyclerView>(R.id.rv_other_fragment_me).isNestedScrollingEnabled = false

        otherAdapter.setOnItemClick { gotoDetail(it) }

        view!!.findViewById<ImageView>(R.id.iv_settings_fragment_me).setOnClickListener {
            // Same entry point as the header tap, so it is also ignored without a token.
            openMySettings()
        }
        view!!.findViewById<Button>(R.id.btn_draw_fragment_me).setOnClickListener {
            // Withdrawal checks two prerequisites in order: first a Taobao open id (else the bind
            // prompt), then an Alipay account (else the bind screen). Only with both does it open
            // the draw screen and log the event.
            if (TextUtils.isEmpty(UserZone.getUserTbOpenId(context!!))) {
                getTaoPer()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(UserZone.getUserAlipay(context!!))) {
                startActivity(Intent(context, BindAliActivity::class.java))
                return@setOnClickListener
            }

            startActivity(Intent(context, DrawActivity::class.java))
            MobclickAgent.onEvent(context, "108", getString(R.string.label_draw))
        }

        view!!.findViewById<TextView>(R.id.tv_copy_fragment_me).setOnClickListener {
            // Copies the invite code of the user cached in UserZone, then shows the success toast.
            ClipboardHelper.copy(context, UserZone.getUser(context)?.inviteCode)
            ToastUtils.showResource(R.string.copy_success)
        }

        view!!.findViewById<RelativeLayout>(R.id.rl_growth_fragment_me).setOnClickListener {
            val intent = Intent(context, CommonWebActivity::class.java)
                    .putExtra("title_txt", getString(R.string.label_growth_tip))
            // The cached growth value fills the %s in the val query parameter; a growth of 120
            // gives val=120.
            startActivity(intent.putExtra("web_url",
                    String.format("https://www.app.example/growth?val=%s", UserZone.getGrowth(context!!))))
            MobclickAgent.onEvent(context, "108", getString(R.string.label_growth_tip))
        }
    }

    /**
     * 打开我的设置信息
     */
    private fun openMySettings() {
        // Only users with a stored token reach settings; without one the tap is silently ignored.
        if (!TextUtils.isEmpty(UserZone.getUserToken(context!!))) {
            startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * 跳转到数据页
     */
    private fun gotoDetail(entity: CenterEntity) {

        /*需要判断是否绑定了淘宝账户*/
        if (entity.type == CenterEntity.PROFIT || entity.type == CenterEntity.ORDER || entity.type == CenterEntity.RED_CARD) {
            // PROFIT, ORDER and RED_CARD entries need the Taobao binding; all other types open
            // directly.
            if (TextUtils.isEmpty(UserZone.getUserTbOpenId(context!!))) {
                getTaoPer()
                return
            }
        }

        // The event label comes from getString(entity.name), so name must be a string resource id.
        MobclickAgent.onEvent(context, "108", getString(entity.name))
        // The destination is chosen by CenterIntent from entity.type.
        CenterIntent.start(context, entity.type, null)
    }


    /**
     * 初始化用户数据
     */
    private fun initUserData() {
        // The stored token is the only login test here. The three loads start together and each
        // updates its own views when it returns. The profile block is shown at once and may be
        // hidden again by getUserData on failure.
        if (!TextUtils.isEmpty(UserZone.getUserToken(context!!))) {
            getUserData()
            getMsg()
            getWeChatService()
            view!!.findViewById<RelativeLayout>(R.id.rl_me_fragment_me).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rl_me_fragment_me).visibility = View.GONE
        }
    }

    private fun getWeChatService() {
        // A response code of 1 shows the WeChat row with the service nick; any other code hides
        // it. Each successful load replaces the row's click listener, so it always uses the latest
        // response.
        viewModel.getWechatService().autoDispose(this).subscribeProxy(Consumer<Response<MyWeChat>> { response ->
            if (response.code == 1) {
                view!!.findViewById<RelativeLayout>(R.id.rl_wechat).visibility = View.VISIBLE

                view!!.findViewById<TextView>(R.id.tv_wechat_fragment_me)
                        .text = String.format(getString(R.string.label_mine_wechat),
                        response.data.nick)
                view!!.findViewById<RelativeLayout>(R.id.rl_wechat).setOnClickListener {
                    if (!TextUtils.isEmpty(response.data.wechat)) {
                        ClipboardHelper.copy(context, response.data.wechat)
                        NoTitleDialog.Builder(context!!)
                                .setContent(R.string.label_copy_wechat_success)
                                .setCancel(R.string.label_later_add)
                                .setConfirmColor(Color.parseColor("#333333"))
                                .setConfirm(R.string.label_add_know)
                                .setConfirmListen {
                                    val intent = Intent("android.intent.action.VIEW")
                                    val uri = Uri.parse("weixin://")
                                    intent.data = uri
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    startActivity(intent)
                                    false
                                }
                                .create()
                                .show()
                    } else {
                        ToastUtils.showResource(R.string.copy_failed)
                    }
                }
            } else {
                view!!.findViewById<RelativeLayout>(R.id.rl_wechat).visibility = View.GONE
            }
        })
    }

    private fun getEarn(user: User?) {
        // Without a user or open id, the balance is masked and the refresh is finished as
        // successful without any request.
        if (user == null || TextUtils.isEmpty(user.tbopenId)) {
            view!!.findViewById<TextView>(R.id.tv_balance_fragment_me).text = "¥ ∗∗∗∗∗"
            view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_me).finishRefresh(true)
            return
        }

        // Each amount goes through toFloat and a "0.00" format before filling label_price, so 12.5
        // shows as "12.50". Success finishes the refresh as successful, and an error finishes it
        // as failed.
        viewModel.getProfit().autoDispose(this).subscribeProxy(Consumer<Response<Profit>> {
            view!!.findViewById<TextView>(R.id.tv_balance_fragment_me)
                    .text = String.format(getString(R.string.label_price),
                    DecimalFormat("0.00").format(it.data.userAmount.toFloat()))
            view!!.findViewById<TextView>(R.id.tv_estimated_fragment_me)
                    .text = String.format(getString(R.string.label_price),
                    DecimalFormat("0.00").format(it.data.thisMonthSettlementProfit.toFloat()))
            view!!.findViewById<TextView>(R.id.tv_today_in_fragment_me)
                    .text = String.format(getString(R.string.label_price),
                    DecimalFormat("0.00").format(it.data.todaySum.toFloat()))
            view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_me).finishRefresh(true)
        }, Consumer<Throwable> {
            view!!.findViewById<SmartRefreshLayout>(R.id.sm_fragment_me).finishRefresh(false)
        })

        // Runs independently of the profit call; it writes count and money into index 3 of
        // orderMenu and redraws the whole order grid. Errors are ignored, so the previous values
        // stay.
        viewModel.getRedPacketTotal().autoDispose(this).subscribeProxy(Consumer<Response<CenterMoney>> {
            viewModel.orderMenu[3].count = it.data.amount
            viewModel.orderMenu[3].money = it.data.money
            orderAdapter.notifyDataSetChanged()
        }, Consumer<Throwable> { })
    }


    /**
     * 初始化用户信息
     */
    private fun initUserView(user: User?) {

        // A null user hides the whole profile block and skips all other updates.
        if (user == null) {
            view!!.findViewById<RelativeLayout>(R.id.rl_me_fragment_me).visibility = View.GONE
            return
        }

        ImageLoader.loadRounded(view!!.findViewById<ImageView>(R.id.iv_head_fragment_me),
                user.headImg, R.drawable.ic_head)
        // An empty nick falls back to a placeholder string resource.
        view!!.findViewById<TextView>(R.id.tv_name_fragment_me).text = if (TextUtils.isEmpty(user.nick))
            getString(R.string.none_nick_name) else user.nick
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_vip)
        drawable!!.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        view!!.findViewById<TextView>(R.id.tv_code_fragment_me)
                .text = String.format(getString(R.string.label_invite_code), user.inviteCode)

        // Shows the sum of direct and indirect fans, so 3 direct and 5 indirect display as 8.
        view!!.findViewById<TextView>(R.id.tv_fan_fragment_me).text = String.format(getString(R.string.label_fan),
                user.directlyFans + user.indirectFans)
        view!!.findViewById<TextView>(R.id.tv_growth_fragment_me).text =
                if (TextUtils.isEmpty(user.growthSum)) "0" else user.growthSum

        // Without an open id, the month and today figures become INVISIBLE, which keeps their
        // layout space, and the bind icon is shown in their place.
        if (TextUtils.isEmpty(user.tbopenId)) {
            view!!.findViewById<TextView>(R.id.tv_month_fragment_me).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tv_estimated_fragment_me).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tv_day_fragment_me).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tv_today_in_fragment_me).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.iv_bind_ali_fragment_me).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tv_month_fragment_me).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_estimated_fragment_me).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_day_fragment_me).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_today_in_fragment_me).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.iv_bind_ali_fragment_me).visibility = View.GONE
        }
        // Hides the notice when the network is available or the user closed it before, so it shows
        // only while offline and never closed.
        if (NetworkUtils.isNetworkAvailable(context) || Prefs.get(context, "sp_closed_notice", false)) {
            val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_open_notice_fragment_me)
            linearLayout.visibility = View.GONE
        } else {
            val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_open_notice_fragment_me)
            linearLayout.visibility = View.VISIBLE
        }
        // userMap drives the savings text and, when its state is 1, the bonus panel; without it
        // both stay hidden.
        if (user.userMap != null) {
            view!!.findViewById<TextView>(R.id.tv_save_fragment_me)
                    .text = String.format(getString(R.string.label_save_money), user.userMap.count)
            view!!.findViewById<TextView>(R.id.tv_save_fragment_me).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tv_save_fragment_me).visibility = View.GONE
        }
        if (user.userMap != null && user.userMap!!.state == 1) {
            // The three bonus amounts share the label_balance format.
            view!!.findViewById<TextView>(R.id.tv_bonus_fragment_me).text =
                    String.format(getString(R.string.label_balance), user.userMap.totalBonus)
            view!!.findViewById<TextView>(R.id.tv_cash_bonus_fragment_me).text =
                    String.format(getString(R.string.label_balance), user.userMap.cashBackBonus)
            view!!.findViewById<TextView>(R.id.tv_buy_bonus_fragment_me).text =
                    String.format(getString(R.string.label_balance), user.userMap.buyBonus)
            view!!.findViewById<LinearLayout>(R.id.ll_pull_fragment_me).visibility = View.VISIBLE

            // This listener and the ones below are set again on each load and capture this user,
            // so taps use the latest data; the join row opens the web activity with an empty title
            // and userMap's URL.
            view!!.findViewById<RelativeLayout>(R.id.rl_join_fragment_me).setOnClickListener {
                startActivity(Intent(context, CommonWebActivity::class.java)
                        .putExtra("title_txt", "")
                        .putExtra("web_url", user.userMap.url))
            }
            view!!.findViewById<RelativeLayout>(R.id.rl_total_bonus_fragment_me).setOnClickListener {
                // Each bonus row shows its own remark text in a one-button dialog.
                NoTitleDialog.Builder(context!!)
                        .setContent(user.userMap.remarkOne)
                        .setConfirm(R.string.label_know)
                        .setConfirmListen { false }
                        .create()
                        .show()
            }
            view!!.findViewById<RelativeLayout>(R.id.rl_cash_bonus_fragment_me).setOnClickListener {
                NoTitleDialog.Builder(context!!)
                        .setContent(user.userMap.remarkTwo)
                        .setConfirm(R.string.label_know)
                        .setConfirmListen { false }
                        .create()
                        .show()
            }
            view!!.findViewById<RelativeLayout>(R.id.rl_buy_bonus_fragment_me).setOnClickListener {
                NoTitleDialog.Builder(context!!)
                        .setContent(user.userMap.remarkThree)
                        .setConfirm(R.string.label_know)
                        .setConfirmListen { false }
                        .create()
                        .show()
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_pull_fragment_me).visibility = View.GONE
        }

        // Reached only with a non-null user, after every field above is set.
        view!!.findViewById<RelativeLayout>(R.id.rl_me_fragment_me).visibility = View.VISIBLE
    }

    private fun getUserData() {

        // Checks the stored token with the server. Code 1 with a user saves that user, then
        // reloads earnings and the profile. Any other response shows the server message, clears
        // the stored user and opens login. A network error only hides the profile block.
        accountModel.validateToken().autoDispose(this).subscribeProxy(Consumer<Response<UserEntity>> {
            if (it.code == 1 && it.data != null && it.data.user != null) {
                // 保存用户信息
                UserZone.saveUser(context!!, it.data.user)
                getEarn(it.data.user)
                initUserView(it.data.user)
            } else {
                ToastUtils.show(it.msg)
                //跳转到登陆页面
                UserZone.deleteUser(context!!)
                startActivity(Intent(context, LoginActivity::class.java))
                view!!.findViewById<RelativeLayout>(R.id.rl_me_fragment_me).visibility = View.GONE
            }
        }, Consumer<Throwable> {
            view!!.findViewById<RelativeLayout>(R.id.rl_me_fragment_me).visibility = View.GONE
        })
    }


    private fun getTaoPer() {
        // Shows the bind prompt; the confirm callback receives closed, and only a false value
        // starts loginTaoBao.
        PromptDialog.newInstance()
                .setContent(SpannableString(getString(R.string.label_get_tao_per)))
                .setTitleColor(0)
                .setOnConfirm { closed ->
                    if (!closed) {
                        loginTaoBao()
                    }
                }
                .show(childFragmentManager, "")
    }

    private fun loginTaoBao() {

        // Clears any existing Alibc session before showLogin runs; a logout failure stops here
        // with an error toast, as does a login failure below.
        AlibcLogin.getInstance().logout(activity, object : LogoutCallback {
            override fun onSuccess() {
                AlibcLogin.getInstance().showLogin(activity, object : AlibcLoginCallback {
                    override fun onSuccess() {
                        // 获得淘宝用户名
                        val nick = AlibcLogin.getInstance().getSession().nick
                        val openId = AlibcLogin.getInstance().getSession().openId
                        val userid = AlibcLogin.getInstance().getSession().userid
                        val topAccessToken = AlibcLogin.getInstance().getSession().topAccessToken
                        settingViewModel.bindTaoBao(nick, openId, userid, topAccessToken)
                                .autoDispose(this@MeFragment).subscribeProxy(Consumer<Response<Any>> {
                            // On code 1 the cached user gets the new open id and is saved, so
                            // later getUserTbOpenId checks pass, and earnings reload for it. A
                            // cached user must exist, since user!! throws otherwise; bind errors
                            // are ignored.
                            if (it.code == 1) {
                                val user = UserZone.getUser(activity)
                                user!!.tbopenId = AlibcLogin.getInstance().session.openId
                                UserZone.saveUser(context!!, user)
                                ToastUtils.showResource(R.string.label_bind_success)
                                getEarn(user)
                            } else {
                                ToastUtils.show(it.msg)
                            }
                        }, Consumer<Throwable> { })
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        ToastUtils.showResource(R.string.label_per_error)
                    }
                })
            }

            override fun onFailure(code: Int, msg: String?) {
                ToastUtils.showResource(R.string.label_per_error)
            }
        })
    }

    private fun getMsg() {
        // The dot is shown only when the code is 1 and data.isRead is true; any other code or an
        // error hides it.
        viewModel.whetherRead().autoDispose(this).subscribeProxy(Consumer<Response<ReadMsg>> {
            if (it.code == 1) {
                view!!.findViewById<ImageView>(R.id.iv_dot_fragment_me)
                        .visibility = if (it.data.isRead) View.VISIBLE else View.GONE
            } else {
                view!!.findViewById<ImageView>(R.id.iv_dot_fragment_me)
                        .visibility = View.GONE
            }
        }, Consumer<Throwable> {
            view!!.findViewById<ImageView>(R.id.iv_dot_fragment_me)
                    .visibility = View.GONE
        })
    }

    /**
     * Fragments switched with hide and show get no onResume call, so on being shown again this
     * logs the tab event and reloads user data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            return
        }
        MobclickAgent.onEvent(context, "108", getString(R.string.menu_me))
        initUserData()
    }

    /**
     * Reloads on every resume, so returning from the login, settings or bind screens shows current
     * data.
     */
    override fun onResume() {
        super.onResume()
        initUserData()
    }

}
