/*
 * Shows the app version, links to the service agreement and privacy policy, and an update entry
 * driven by a server check. checkUpdate runs once in onCreate; its callback stores appLog, builds
 * updateDialog and sets hasNew, so until it returns the update row only reports that the version
 * is current. Confirming the dialog calls downLoad, which starts DownloadUtils and hides the
 * loading view and dialog on failure or at 100 percent. onActivityResult with request code 100
 * then either installs the file or asks again for install permission.
 */
package com.braderio.rebate.business.me

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.widget.UpdateDialog
import com.braderio.rebate.entity.AppLog
import com.braderio.rebate.util.AppInfo
import com.braderio.rebate.util.DownloadUtils
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_about.*
import java.util.Locale

/**
 * 关于页面
 */
class AboutActivity : BaseTitleActivity() {
    private lateinit var viewModel: MeViewModel
    private lateinit var appLog: AppLog
    /**
     * Stays null until the update check returns, so showing it is skipped before then.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Set only in the checkUpdate callback; it decides whether tapping the update row opens the
     * dialog or shows the up-to-date toast.
     */
    private var hasNew = false
    /**
     * Counts taps on the company label for the hidden channel toast.
     */
    private var count = 0
    private var downloader: DownloadUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitle(R.string.tab_about)
        viewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        checkUpdate()
        tv_service_activity_about.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_policy_activity_about.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        //当前版本
        tv_current_version_activity_about.text = String.format(Locale.CHINA, getString(R.string.label_version), AppInfo.versionName)

        //服务协议
        tv_service_activity_about.setOnClickListener {
            startActivity(Intent(this, CommonWebActivity::class.java)
                    .putExtra("title_txt", getString(R.string.label_service))
                    .putExtra("web_url", "https://www.app.example/xieyi/agreement.html"))
        }
        //隐私政策
        tv_policy_activity_about.setOnClickListener {
            startActivity(Intent(this, CommonWebActivity::class.java)
                    .putExtra("title_txt", getString(R.string.label_policy))
                    .putExtra("web_url", "https://www.app.example/xieyi/policy.html"))
        }

        //检查更新
        rl_update_activity_about.setOnClickListener {
            if (hasNew) {
                updateDialog?.show(supportFragmentManager, "")
            } else {
                ToastUtils.showResource(R.string.label_is_new_version)
            }
        }

        //连续点击超过5次时弹出提示
        tv_com_activity_about.setOnClickListener {
            // The toast appears on the sixth tap (count goes from 5 to 6, and 6 > 5), then the
            // counter resets, so the next toast needs six more taps.
            count++
            if (count > 5) {
                ToastUtils.show(AppInfo.channel)
                count = 0
            }
        }
    }

    private fun checkUpdate() {
        viewModel.checkUpdate()
                .autoDispose(this)
                .subscribeObservable(Consumer<Response<AppLog>> {
                    // appLog is assigned here before the dialog's listener is set, so downLoad,
                    // reached only through that listener, always finds it initialized.
                    appLog = it.data
                    updateDialog = UpdateDialog.newInstance(appLog)
                    updateDialog?.setListen { downLoad() }
                    // A strictly greater server versionCode counts as new; an equal code is
                    // treated as up to date.
                    if (it.data.versionCode > AppInfo.versionCode) {
                        hasNew = true
                        tv_version_activity_about.text = String.format(getString(R.string.label_new_version), it.data.versionName)
                        tv_version_activity_about.setTextColor(Color.parseColor("#ff0054"))
                    } else {
                        hasNew = false
                        tv_version_activity_about.text = getString(R.string.label_is_new_version)
                        tv_version_activity_about.setTextColor(Color.parseColor("#555555"))
                    }
                })
    }

    private fun downLoad() {
        showLoading(getString(R.string.label_downloading))
        downloader = DownloadUtils(this@AboutActivity, getString(R.string.app_name), getString(R.string.label_downloading))
        // The file name joins the process name, the server versionName and ".apk"; for versionName
        // 2.1 it ends in "2.1.apk".
        downloader?.download(appLog.downloadUrl, AppInfo.getProcessName(this@AboutActivity) + appLog.versionName + ".apk")
        downloader?.setListener(object : DownloadUtils.DownloadListener {
            override fun onFailed() {
                ToastUtils.showResource(R.string.download_failed)
                hideLoading()
                updateDialog?.dismiss()
            }

            override fun onProgress(progress: Int) {
                // Intermediate progress values are ignored; only 100 closes the loading view and
                // the dialog.
                if (progress == 100) {
                    hideLoading()
                    updateDialog?.dismiss()
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is handled as the result of the install-permission screen: RESULT_OK
        // installs the downloaded file, and any other result asks for the permission again.
        if (requestCode == 100) {
            if (Activity.RESULT_OK == resultCode) {
                downloader?.install()
            } else {
                downloader?.requestInstallPermission()
            }
        }
    }
}
