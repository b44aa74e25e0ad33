/*
 * Shows and edits the account's notification switches: one total switch and six per-category
 * switches. onResume calls loadSwitches, which fetches the stored settings through
 * SettingViewModel, copies them into the boolean fields, and then styles, checks and enables the
 * switches. Each switch's listener sends only its own new value through updateSwitch. A successful
 * save reloads everything, so the screen is always redrawn from server data rather than from local
 * state. Both requests are tied to this activity's lifecycle with autoDispose.
 */
package com.braderio.rebate.business.settings

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.CommonDialog
import com.braderio.rebate.entity.Notice
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.NetworkUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_notice.*

/**
 * 功能描述：消息通知设置界面
 */
class NoticeActivity : BaseTitleActivity()  {
    // Set in onCreate before initListen or any load, since every request goes through it.
    private lateinit var settingViewModel: SettingViewModel
    // The seven flags hold the last loaded server values, and only loadSwitches writes them. This
    // total flag is also forced to false whenever isNetworkAvailable returns false.
    private var isNotice = false//总开关
    private var isSystemNotice = false//系统通知
    private var isDrawNotice = false//提现通知
    private var isNewRecNotice = false//新推荐通知
    private var isNewDirNotice = false//新直招通知
    private var isDirFanNotice = false//直招返现
    private var isRecFanNotice = false//推荐返现
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        setTitle(R.string.label_msg)
        initListen()
    }

    private fun initListen() {
        //总开关
        cb_total_activity_notice.setOnCheckedChangeListener { _, isChecked ->
            //开启时若不可用，提示去系统设置开启
            if (!isNetworkAvailable() && isChecked) {
                // The dialog appears only when the total switch is turned on while
                // isNetworkAvailable returns false. The update below is sent either way.
                CommonDialog.Builder(this@NoticeActivity)
                        .setTitle(R.string.tab_open_notice)
                        .setContent(R.string.tab_oepn_notice_tip)
                        .setCancel(R.string.label_ignore)
                        .setConfirm(R.string.label_confirm)
                        .setConfirmListen {
                            // Opens this app's details page in the system settings. The false
                            // returned here is handed back to CommonDialog.
                            this@NoticeActivity.openSetting()
                            false
                        }.create()
                        .show()
            }
            // Arguments are positional and passed through to the view model in the same order. The
            // total switch fills the first slot, each other listener fills its own slot, and the
            // remaining slots stay null.
            updateSwitch(isChecked, null, null, null, null, null, null)
        }
        //直招返现通知
        cb_dir_fan_activity_notice.setOnCheckedChangeListener { _, isChecked ->
            updateSwitch(null, null, null, null, null, null, isChecked)
        }
        //推荐返现通知
        cb_rec_fan_activity_notice.setOnCheckedChangeListener { _, isChecked ->
            updateSwitch(null, null, null, null, null, isChecked, null)
        }
        //新直招通知
        cb_new_dir_fan_activity_notice.setOnCheckedChangeListener { _, isChecked ->
            updateSwitch(null, null, null, isChecked, null, null, null)
        }
        //新推荐通知
        cb_new_rec_fan_activity_notice.setOnCheckedChangeListener { _, isChecked ->
            updateSwitch(null, null, null, null, isChecked, null, null)
        }
        //系统通知
        cb_system_activity_notice.setOnCheckedChangeListener { _, isChecked ->
            updateSwitch(null, null, isChecked, null, null, null, null)
        }
        //提现通知
        cb_draw_activity_notice.setOnCheckedChangeListener { _, isChecked ->
            updateSwitch(null, isChecked, null, null, null, null, null)
        }
    }

    /**
     * 更新开关数据
     */
    private fun updateSwitch(jsxx: Boolean?, txtz: Boolean?, xttz: Boolean?, xzzy: Boolean?, xztj: Boolean?, tjfs: Boolean?, zytz: Boolean?) {
        // Each call from initListen carries exactly one non-null value. Response code 1 counts as
        // success and triggers a full reload. Any other code shows the server message and leaves
        // the switch as the user set it.
        settingViewModel.updateNotice(jsxx, txtz, xttz, xzzy, xztj, tjfs, zytz)
                .autoDispose(this)
                .subscribeObservable(Consumer { response ->
                    if (response.code != 1) {
                        ToastUtils.show(response.msg)
                    } else {
                        loadSwitches()
                    }
                }, SaveErrorConsumer)
    }

    /**
     * 开启本应用消息推送开关
     */
    private fun openSetting() {
        // FLAG_ACTIVITY_NEW_TASK is added so the settings screen starts in its own task.
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The two conditions split at API 9 and at API 8 and below, so one branch always sets the
        // action before startActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.action = Intent.ACTION_VIEW
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            localIntent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        startActivity(localIntent)
    }

    // Reloading on every resume also refreshes the switches when the user comes back from the
    // system settings screen.
    override fun onResume() {
        super.onResume()
        //每次进入在加载开关
        loadSwitches()
    }

    /**
     * 加载开关数据
     */
    private fun loadSwitches() {
        settingViewModel.getNotice()
                .autoDispose(this)
                .subscribeObservable(Consumer<Response<Notice>> { response ->
                    isNotice = response.data.jsxx && isNetworkAvailable()
                    isDirFanNotice = response.data.zytz
                    isRecFanNotice = response.data.tjfs
                    isNewDirNotice = response.data.xzzy
                    isNewRecNotice = response.data.xztj
                    isSystemNotice = response.data.xttz
                    isDrawNotice = response.data.txtz

                    if (isNetworkAvailable() && isNotice) {
                        cb_total_activity_notice.setBackgroundResource(R.drawable.selector_notice_cb)
                        cb_dir_fan_activity_notice.setBackgroundResource(R.drawable.selector_notice_cb)
                        cb_rec_fan_activity_notice.setBackgroundResource(R.drawable.selector_notice_cb)
                        cb_new_dir_fan_activity_notice.setBackgroundResource(R.drawable.selector_notice_cb)
                        cb_new_rec_fan_activity_notice.setBackgroundResource(R.drawable.selector_notice_cb)
                        cb_system_activity_notice.setBackgroundResource(R.drawable.selector_notice_cb)
                        cb_draw_activity_notice.setBackgroundResource(R.drawable.selector_notice_cb)

                        // Setting isChecked fires the listeners from initListen whenever the new
                        // value differs from the current one, which sends an update for that
                        // switch.
                        cb_total_activity_notice.isChecked = isNotice
                        cb_dir_fan_activity_notice.isChecked = isDirFanNotice
                        cb_rec_fan_activity_notice.isChecked = isRecFanNotice
                        cb_new_dir_fan_activity_notice.isChecked = isNewDirNotice
                        cb_new_rec_fan_activity_notice.isChecked = isNewRecNotice
                        cb_system_activity_notice.isChecked = isSystemNotice
                        cb_draw_activity_notice.isChecked = isDrawNotice
                    } else {
                        // In this branch the checked states are not touched, so each switch keeps
                        // whatever state it already showed; only the backgrounds change.
                        cb_total_activity_notice.setBackgroundResource(R.drawable.ic_notice_disable)
                        cb_dir_fan_activity_notice.setBackgroundResource(R.drawable.ic_notice_disable)
                        cb_rec_fan_activity_notice.setBackgroundResource(R.drawable.ic_notice_disable)
                        cb_new_dir_fan_activity_notice.setBackgroundResource(R.drawable.ic_notice_disable)
                        cb_new_rec_fan_activity_notice.setBackgroundResource(R.drawable.ic_notice_disable)
                        cb_system_activity_notice.setBackgroundResource(R.drawable.ic_notice_disable)
                        cb_draw_activity_notice.setBackgroundResource(R.drawable.ic_notice_disable)
                    }
                    // The total switch is not in this list, so it stays enabled whatever the
                    // loaded state. The six category switches follow the same condition that chose
                    // the backgrounds above.
                    cb_dir_fan_activity_notice.isEnabled = isNetworkAvailable() && isNotice
                    cb_rec_fan_activity_notice.isEnabled = isNetworkAvailable() && isNotice
                    cb_new_dir_fan_activity_notice.isEnabled = isNetworkAvailable() && isNotice
                    cb_new_rec_fan_activity_notice.isEnabled = isNetworkAvailable() && isNotice
                    cb_system_activity_notice.isEnabled = isNetworkAvailable() && isNotice
                    cb_draw_activity_notice.isEnabled = isNetworkAvailable() && isNotice
                }, LoadErrorConsumer)
    }


    // Every switch's enabled state and background depends on it.
    private fun isNetworkAvailable(): Boolean {
        // The check runs on every call with no caching, so each use reflects the connectivity at
        // that moment.
        return NetworkUtils.isNetworkAvailable(this)
    }

    // Ignores the Throwable and shows a fixed network-error toast whenever loading the settings
    // fails. Being an object, it holds no reference to the activity.
    private object LoadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            showError(t)
        }

        private fun showError(e: Throwable) {
            ToastUtils.showResource(R.string.net_error)
        }
    }

    // Behaves the same for failed saves. No reload follows, so the switch keeps the state the user
    // gave it.
    private object SaveErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            showError(t)
        }

        private fun showError(e: Throwable) {
            ToastUtils.showResource(R.string.net_error)
        }
    }
}
