/*
 * Hosts the app's bottom-tab screen. It takes the tab definitions from a sticky event, a network
 * request or a bundled asset, and on the network and asset paths preloads each tab's on and off
 * icons with Glide before it builds the five fragments and the tab bar in initUi. initUi then
 * starts several view-model requests: device info, the update check, the clipboard check or the
 * dialog ad, and the floating ad. Each request is tied to the activity's lifecycle through
 * autoDispose. EventBus handlers set shared flags (homeData, lastHide, hasLoginAd), and onCreate,
 * tab reselection, onResume and the floating view read them.
 */
package com.braderio.rebate.business.main

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.igexin.sdk.PushManager
import com.igexin.sdk.PushService
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.account.AccountViewModel
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.broke.BrokeWebFragment
import com.braderio.rebate.business.broke.WebFragment
import com.braderio.rebate.business.category.CategoryFragment
import com.braderio.rebate.business.coupon.SearchFragment
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.home.HomeTestFragment
import com.braderio.rebate.business.home.HomeViewModel
import com.braderio.rebate.business.me.MeFragment
import com.braderio.rebate.business.me.MeViewModel
import com.braderio.rebate.business.search.SmartSearchActivity
import com.braderio.rebate.business.widget.AdDialog
import com.braderio.rebate.business.widget.FloatDragView
import com.braderio.rebate.business.widget.UpdateDialog
import com.braderio.rebate.business.widget.WechatDialog
import com.braderio.rebate.entity.AppLog
import com.braderio.rebate.entity.FakeFresh
import com.braderio.rebate.entity.FakeHideTop
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.FloatFresh
import com.braderio.rebate.entity.HomeOffEntity
import com.braderio.rebate.entity.HomeTab
import com.braderio.rebate.entity.SearchHide
import com.braderio.rebate.util.AppInfo
import com.braderio.rebate.util.DownloadUtils
import com.braderio.rebate.util.SkipTool
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.AssetReader
import com.braderio.util.ClipboardHelper
import com.braderio.util.PhoneUtils
import com.braderio.util.Prefs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Created only when a download starts; onActivityResult later uses it to install or to ask for
     * install permission.
     */
    private var downloadUtils: DownloadUtils? = null
    /**
     * Tab to select, taken from the intent's "index" extra; 0 when the extra is absent.
     */
    private var currentIndex = 0
    /**
     * Assigned in setupTabLayout, so the scroll-to-top button can only be bound after the tabs are
     * built, which is the order initUi uses.
     */
    private lateinit var searchFragment: SearchFragment
    /**
     * Null until the floating-ad request returns data; every use is null-safe.
     */
    private var floatView: View? = null
    private var dragView: FloatDragView? = null
    /**
     * Last header state reported by SearchHide, kept only for the native home; reselecting tab 0
     * while it is true posts events that show the header and refresh.
     */
    private var lastHide = false
    /**
     * True when the tab response code is not 1; home then becomes a WebFragment and the floating
     * ad is skipped.
     */
    private var homeIsWeb = false
    /**
     * Filled by the sticky HomeOffEntity handler.
     */
    private var homeData: HomeOffEntity? = null
    /**
     * Set by a FirstLogin event and cleared by checkFirstLogin, so each event causes at most one
     * check on the next resume.
     */
    private var hasLoginAd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering first lets EventBus deliver a pending sticky HomeOffEntity into homeData on
        // this main-thread call, before loadHomeTabs decides which path to take.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        accountModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        // Views must be inflated before initUi and onStart call findViewById.
        setContentView(R.layout.activity_main)
        initPush()
        loadHomeTabs()
        observeSpecialChannel()
    }

    private fun observeSpecialChannel() {
        // The response's data is stored as a boolean preference; no error callback is passed.
        viewModel.needInviteLogin()
                .autoDispose(this)
                .subscribeObservable({
                    //是否为特殊渠道
                    Prefs.putBoolean(this, "sp_special_channel", it.data)
                })
    }

    private lateinit var viewModel: HomeViewModel
    private lateinit var accountModel: AccountViewModel
    private lateinit var meViewModel: MeViewModel
    private fun loadHomeTabs() {
        // With no sticky tab data the tabs come from the network, with the asset as fallback.
        if (homeData == null) {
            loadWebTabs()
        } else {
            initNativeTabs()
        }
    }

    private fun initNativeTabs() {
        println("home init local")
        homeData?.let {
            // Code 1 selects the native home; any other code, for example 0, makes msg the URL
            // loaded by WebFragment.
            homeIsWeb = it.code != 1
            homeUrl = it.msg
            // Goes straight to initUi with no icon preloading, so these tabs keep whatever icons
            // the event carried.
            initUi(it.data)
        }
    }

    private fun loadWebTabs() {
        println("home init web")
        // An empty tab list or a failed request both fall back to the bundled asset.
        viewModel.xiaomiRegulation()
                .autoDispose(this)
                .subscribeObservable({
                    homeIsWeb = it.code != 1
                    homeUrl = it.msg
                    if (it.data.isNullOrEmpty()) {
                        loadTabsFromAssets()
                    } else {
                        loadTabIcons(it.data)
                    }
                }, {
                    loadTabsFromAssets()
                })
    }

    private fun loadTabsFromAssets() {
        // Only the asset's tab list is used; homeIsWeb and homeUrl keep what the response set, or
        // stay false and empty after an error.
        val homeJson = AssetReader.read("home.json", this)
        val fromJson = Gson().fromJson(homeJson, HomeOffEntity::class.java)
        loadTabIcons(fromJson.data)
    }

    // The tabs are built once every on/off icon request has finished, loaded or not
    private fun loadTabIcons(list: List<HomeTab>?) {
        // A fixed slot in a one-element array, so the anonymous Glide targets can change the
        // shared counter.
        val index = 0
        val count = intArrayOf(index - (list?.size ?: 0)) // two loads per tab: initUi at list.size after 2 * list.size
        list?.forEach { tab ->
            Glide.with(this).load(tab.icon_img_on).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The drawable is stored on the HomeTab itself, so the list later passed to
                    // initUi carries it.
                    tab.iconOn = resource
                    count[index] += 1
                    if (count[index] == list.size) {
                        initUi(list)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A failed load still counts, so one broken icon URL does not stop the tabs
                    // from being built; the tab's icon is left unchanged.
                    count[index] += 1
                    if (count[index] == list.size) {
                        initUi(list)
                    }
                }
            })
            Glide.with(this).load(tab.icon_img_off).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    tab.iconOff = resource
                    count[index] += 1
                    if (count[index] == list.size) {
                        initUi(list)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    count[index] += 1
                    if (count[index] == list.size) {
                        initUi(list)
                    }
                }
            })
        }
    }

    /**
     * URL from the tab response's msg, opened by the home WebFragment when homeIsWeb is true.
     */
    private var homeUrl = ""

    /**
     * Order matters here: setupTabLayout assigns searchFragment before bindScrollTopButton uses
     * it, and checkClipboard reads the first-run flag before it is cleared below.
     */
    private fun initUi(dataList: List<HomeTab>) {
        initListen()
        setupTabLayout(dataList)
        loadUserInfo()
        checkClipboard()
        handleIntentTab(intent)
        bindScrollTopButton()
        // Clearing the flag after loadAd has read it means the dialog ad is skipped only on the
        // very first launch.
        Prefs.putBoolean(this, "sp_first_run", false)
        loadActiveFloat()
    }

    private fun loadActiveFloat() {
        if (homeIsWeb) {
            return
        }
        // Requests the floating ad with argument 2; loadAd requests the dialog ad with 1.
        viewModel.topAds(2)
                .autoDispose(this)
                .subscribeObservable({ response ->
                    if (response.data != null) {
                        floatView = View.inflate(this, R.layout.item_float, null)
                        //load data
                        ImageLoader.load(floatView!!.findViewById(R.id.iv_float_item_float), response.data.androidImg)
                        // Attaches floatView to this activity, aligned to the bottom, with
                        // automatic edge attaching.
                        dragView = FloatDragView.Builder()
                                .setActivity(this)
                                .setAlign(FloatDragView.ALIGN_BOTTOM)
                                .setAutoAttach(true)
                                .setDragView(floatView)
                                .build()
                        //listen click
                        floatView?.setOnClickListener { SkipTool.start(this, response.data) }
                        floatView?.findViewById<ImageView>(R.id.iv_closed_item_float)
                                ?.setOnClickListener {
                                    dragView?.fadeOutHide(0.33f)
                                }
                    } else {
                        // On the first call floatView is still null here, so this only hides a
                        // view left from an earlier load.
                        floatView?.visibility = View.GONE
                    }

                })
    }

    /**
     * Assigned when the update check returns; downloadApk is reachable only through the dialog
     * created right after that assignment.
     */
    private lateinit var appLog: AppLog
    private fun bindScrollTopButton() {
        findViewById<ImageView>(R.id.iv_up_activity_main).setOnClickListener {
            searchFragment.scrollToTop()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent re-applies the "index" extra to the already built tab bar.
        handleIntentTab(intent)
    }

    private fun handleIntentTab(intent: Intent?) {
        currentIndex = intent?.getIntExtra("index", 0)!!
        val tabLayout = findViewById<CommonTabLayout>(R.id.tab_activity_main)
        tabLayout.currentTab = currentIndex
    }

    // Long copied text that passes the check opens smart search instead of the ad dialog
    private fun checkClipboard() {
        // Every branch that does not open smart search falls through to loadAd. For example,
        // copied text of 8 characters shows the ad, while 20 characters that pass isSearchText
        // open SmartSearchActivity and show no ad.
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (cm.primaryClip == null) {
            loadAd()
            return
        }
        if (cm.hasPrimaryClip()) {
            if (cm.primaryClip.itemCount > 0) {
                val cbItem = cm.primaryClip.getItemAt(0)
                val addedText = cbItem.text
                if (!TextUtils.isEmpty(addedText)) {
                    if (addedText.length > 10) {
                        if (PhoneUtils.isSearchText(addedText.toString())) {
                            startActivity(Intent(this, SmartSearchActivity::class.java))
                            // Clears the copied text stored on App.accessor once the search screen
                            // has been opened for it.
                            App.accessor.copyTxt = ""
                        } else {
                            loadAd()
                        }
                    } else {
                        loadAd()
                    }
                } else {
                    loadAd()
                }
            } else {
                loadAd()
            }
        } else {
            loadAd()
        }
    }

    private fun loadAd() {
        val firstRun = Prefs.getBoolean(this, "sp_first_run", true) // read before initUi clears it
        viewModel.topAds(1)
                .autoDispose(this)
                .subscribeObservable({ response ->
                    if (!firstRun && response.data != null) {
                        AdDialog.newInstance()
                                .setListen { isClosed: Boolean ->
                                    if (!isClosed) {
                                        SkipTool.start(this, response.data)
                                        var map = mutableMapOf<String, String>()
                                        map.put("title", response.data.title)
                                        MobclickAgent.onEvent(this, "116", map)
                                    }
                                }
                                .setDetail(response.data.androidImg)
                                .show(supportFragmentManager, "")
                    }
                })
    }

    private fun setupTabLayout(list: List<HomeTab>) {
        // The add order fixes the tab positions: 0 home, 1 category, 2 search, 3 BrokeWebFragment,
        // 4 MeFragment. The hard-coded position checks below and in onStart depend on this order.
        val fragmentList: ArrayList<Fragment> = arrayListOf()
        if (homeIsWeb) {
            fragmentList.add(WebFragment.newInstance(homeUrl))
        } else {
            fragmentList.add(HomeTestFragment.newInstance())
        }
        fragmentList.add(CategoryFragment.newInstance())
        searchFragment = SearchFragment.newInstance()
        fragmentList.add(searchFragment)
        fragmentList.add(BrokeWebFragment.newInstance())
        fragmentList.add(MeFragment.newInstance())
        findViewById<CommonTabLayout>(R.id.tab_activity_main)
                .setTabData(list, this, R.id.fg_activity_main, fragmentList)
        findViewById<CommonTabLayout>(R.id.tab_activity_main)
                .setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        // Without a token, tab 4 still gets selected but login opens on top;
                        // onStart later returns to home if no user was saved.
                        if (TextUtils.isEmpty(UserZone.instance.getUserToken(this@MainActivity)) && position == 4) {
                            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                        }
                        // The scroll-to-top button belongs to the search tab only.
                        findViewById<ImageView>(R.id.iv_up_activity_main).visibility = if (position == 2) View.VISIBLE else View.GONE
                        floatView?.let {
                            // The floating ad stays visible only on the home tab.
                            it.visibility = if (findViewById<CommonTabLayout>(R.id.tab_activity_main).currentTab == 0) View.VISIBLE else View.GONE
                        }
                        // False only for position 2, the search tab.
                        updateTabBarVisibility(position == 0 || position == 1 || position == 3 || position == 4)
                        if (position == 4) {
                            // Visiting tab 4 hides the red indicator view.
                            findViewById<RelativeLayout>(R.id.rl_red_activity_main).visibility = View.GONE
                        }

                        if (position == 0) {
                            MobclickAgent.onEvent(this@MainActivity, "115", getString(R.string.umeng_home))
                        }
                    }

                    override fun onTabReselect(position: Int) {
                        // Reselecting a native home whose header was hidden shows the header and
                        // refreshes it.
                        if (position == 0 && lastHide) {
                            EventBus.getDefault().post(FakeHideTop(false))
                            EventBus.getDefault().post(FakeFresh())
                        }
                    }
                })
        // Applies the initial tab after the fragments are bound; handleIntentTab applies it again
        // afterwards.
        findViewById<CommonTabLayout>(R.id.tab_activity_main).currentTab = currentIndex
    }

    private fun initPush() {
        // Starts the push SDK with its service, then registers DemoIntentService to receive push
        // intents.
        PushManager.getInstance().initialize(this, PushService::class.java)
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService::class.java)
    }

    /**
     * Tabs 0, 1, 3 and 4 put their own status-bar spacer on top and lie under a see-through status
     * bar; the search tab (false) keeps its content below the bar.
     */
    private fun updateTabBarVisibility(overContent: Boolean) {
        if (overContent) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    private fun initListen() {
        // The result is discarded; subscribing is what starts the request.
        viewModel.deviceInformation()
                .autoDispose(this)
                .subscribe { }
    }

    override fun onStart() {
        super.onStart()
        // When the user returns from LoginActivity on tab 4, the tab stays only if a user is
        // stored; otherwise home is selected.
        val currentTab = findViewById<CommonTabLayout>(R.id.tab_activity_main).currentTab
        if (currentTab == 4) {
            if (UserZone.instance.getUser(this) == null) {
                findViewById<CommonTabLayout>(R.id.tab_activity_main).currentTab = 0
            } else {
                findViewById<CommonTabLayout>(R.id.tab_activity_main).currentTab = 4
            }
        }
        floatView?.let {
            it.visibility = if (currentTab == 0) View.VISIBLE else View.GONE
        }
        // Uses the same rule as onTabSelect, so the translucent status bar is turned off only on
        // the search tab.
        updateTabBarVisibility(currentTab == 0 || currentTab == 1 || currentTab == 3 || currentTab == 4)
    }

    private var updateDialog: UpdateDialog? = null

    private fun loadUserInfo() {
        meViewModel.checkUpdate()
                .autoDispose(this)
                .subscribeObservable({
                    // The dialog is built on every check but shown only when the server version is
                    // newer. Example: server 12 against local 11 shows it, and 11 against 11 does
                    // not.
                    appLog = it.data
                    updateDialog = UpdateDialog.newInstance(appLog)
                    updateDialog?.setListen { downloadApk() }
                    if (it.data.versionCode > AppInfo.versionCode) {
                        updateDialog?.show(supportFragmentManager, "")
                    }
                })
    }

    private fun downloadApk() {
        showLoading(getString(R.string.label_downloading))
        downloadUtils = DownloadUtils(this, getString(R.string.app_name),
                getString(R.string.label_downloading))
        // The file name is the process name followed directly by versionName and ".apk", with no
        // separator.
        downloadUtils?.download(appLog.downloadUrl, "${AppInfo.getProcessName(this)}" +
                "${appLog.versionName}.apk")
        // The listener is attached after download() is called.
        downloadUtils?.setListener(object : DownloadUtils.DownloadListener {
            override fun onProgress(progress: Int) {
                // Only 100 percent closes the loading view and the update dialog; other progress
                // values are ignored.
                if (progress == 100) {
                    hideLoading()
                    updateDialog?.dismiss()
                }
            }

            override fun onFailed() {
                ToastUtils.showResource(R.string.download_failed)
                hideLoading()
                updateDialog?.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK gets every result before the request-code check.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // For request 100, RESULT_OK installs the downloaded package and any other result asks for
        // install permission again.
        if (requestCode == 100) {
            if (Activity.RESULT_OK == resultCode) {
                downloadUtils?.install()
            } else {
                downloadUtils?.requestInstallPermission()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
        // Every resume refreshes the user, but the first-login check runs only after a FirstLogin
        // event.
        if (hasLoginAd) {
            checkFirstLogin()
        }
    }

    private fun refreshUserInfo() {
        if (!TextUtils.isEmpty(UserZone.instance.getUserToken(this))) {
            // With a stored token the token is validated; code 1 saves the returned user, and
            // errors are ignored.
            accountModel.validateToken()
                    .autoDispose(this)
                    .subscribeObservable({ response ->
                        if (response.code == 1) {
                            UserZone.instance.saveUser(this, response.data.user)
                        }
                    }, { })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun hideFloatView(floatFresh: FloatFresh) {
        dragView?.let {
            if (!it.isHidden() && !homeIsWeb) {
                it.setAlphaAndSnap(if (floatFresh.isShow) 1f else 0.33f, floatFresh.isShow)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchHide(hideTop: SearchHide) {
        // SearchHide is ignored for a web home, so lastHide stays false there.
        if (homeIsWeb) {
            return
        }
        lastHide = hideTop.isHide
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun firstLoginAd(firstAd: FirstLogin) {

        hasLoginAd = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getHomeTab(homeData: HomeOffEntity) {
        this.homeData = homeData
    }

    private fun checkFirstLogin() {
        // Jump type 1 opens CommonWebActivity with the title and URL extras. Any other type shows
        // the image dialog 300 ms later, posted on the tab bar.
        viewModel.firstLoginAd()
                .autoDispose(this)
                .subscribeObservable({
                    val firstLogin = it.data
                    if (firstLogin != null && firstLogin.firstLoginStatus) {
                        //有弹框
                        if (firstLogin.firstLoginJumpType == 1) {
                            startActivity(Intent(this, CommonWebActivity::class.java)
                                    .putExtra("title_txt", firstLogin.firstLoginUrlTitle)
                                    .putExtra("web_url", firstLogin.firstLoginJumpUrl))
                        } else {
                            findViewById<CommonTabLayout>(R.id.tab_activity_main)
                                    .postDelayed(
                                            {
                                                WechatDialog.newInstance()
                                                        .setDetail(firstLogin.firstLoginImg)
                                                        .setListen { isClose: Boolean ->
                                                            if (!isClose) {
                                                                try {
                                                                    // On tap, the field value is copied to the
                                                                    // clipboard, a toast confirms it, and the custom URI
                                                                    // scheme is opened with ACTION_VIEW; any exception,
                                                                    // such as no app handling the URI, is swallowed.
                                                                    ClipboardHelper.copy(this, firstLogin.kefu1wechat)
                                                                    ToastUtils.showResource(R.string.copy_success)
                                                                    val intent = Intent(Intent.ACTION_VIEW)
                                                                    intent.data = Uri.parse("weixin://")
                                                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                    startActivity(intent)
                                                                } catch (e: Exception) {

                                                                }
                                                            }
                                                        }
                                                        .show(supportFragmentManager, "")
                                            }, 300L)
                        }
                    }
                })
        // Reset right after the request is subscribed rather than when it returns, so later
        // resumes do not repeat the check.
        hasLoginAd = false
    }
}
