/*
 * Shows a full-screen dialog describing an app update, built from an AppLog passed in the fragment
 * arguments. newInstance stores the log and makes the dialog uncancelable when the update is
 * mandatory, and the host must supply the download callback through setListen. onViewCreated then
 * reads the log, fills the views and wires the buttons. A download request checks for Wi-Fi first;
 * on other networks it asks through a CommonDialog before the callback runs.
 */
package com.braderio.rebate.business.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import com.braderio.rebate.R
import com.braderio.rebate.entity.AppLog
import com.braderio.util.NetworkUtils
import kotlinx.android.synthetic.main.update_dialog.*

class UpdateDialog : DialogFragment() {

    // Read from the "log" argument in onViewCreated, which runs before initView, the click
    // handlers and startDownload use it.
    private lateinit var appLog: AppLog

    // Set by the host through setListen. A dialog the system restores (after a rotation) has none
    // and closes itself; the recreated host makes its own dialog.
    private lateinit var listen: () -> Unit

    // Returns the dialog itself so the call can be chained onto newInstance.
    fun setListen(listen: () -> Unit): UpdateDialog {
        this.listen = listen
        return this
    }

    companion object {

        fun newInstance(applog: AppLog): UpdateDialog {
            val newUpdateDialog = UpdateDialog()

            val bundle = Bundle()
            bundle.putSerializable("log", applog)
            // For a mandatory update, the back key and outside taps cannot close the dialog.
            newUpdateDialog.isCancelable = !applog.mustUpdate
            newUpdateDialog.arguments = bundle

            return newUpdateDialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.update_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This check must come before reading the arguments, so a dialog without a callback closes
        // without rendering.
        if (!::listen.isInitialized) {
            dismiss()
            return
        }

        appLog = arguments!!.getSerializable("log") as AppLog

        initView()
        initListen()
    }

    private fun initView() {
        // The version name is appended directly after the app name, with no separator.
        tv_version_update_dialog.text = "${getString(R.string.app_name)}${appLog.versionName}"

        // Turns literal backslash-n sequences into real line breaks and trims the ends. It then
        // removes every tab, including tabs inside the text.
        tv_content_update_dialog.text = appLog.log.replace("\\n", "\n").trim().replace("\t", "")

        // A mandatory update shows only the must-update button and hides the cancel and confirm
        // row.
        if (appLog.mustUpdate) {
            tv_must_update_dialog.visibility = View.VISIBLE
            ll_normal_update_dialog.visibility = View.GONE
        } else {
            tv_must_update_dialog.visibility = View.GONE
            ll_normal_update_dialog.visibility = View.VISIBLE
        }
    }

    // The view inflated in onCreateView is placed inside this untitled window, which has a
    // transparent background and fills the screen.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        val param = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        root.layoutParams = param

        val dlg = Dialog(activity)
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dlg.setContentView(root)
        //设置透明背景
        dlg.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dlg.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dlg
    }

    private fun initListen() {
        tv_cancel_update_dialog.setOnClickListener { dismiss() }
        tv_confirm_update_dialog.setOnClickListener {
            startDownload()
            dismiss()
        }
        // This button does not dismiss, so a mandatory dialog stays open after the download
        // starts.
        tv_must_update_dialog.setOnClickListener { startDownload() }
    }


    private fun startDownload() {
        // Off Wi-Fi, the user must confirm before downloading over mobile data.
        if (!NetworkUtils.isWifiConnected(context)) {
            //非wifi环境,提醒用户
            val dialog = CommonDialog.Builder(context!!)
                .setCancel(R.string.label_cancel)
                .setConfirm(R.string.label_confirm)
                .setContent(R.string.label_net_2g_3g_4g)
                .setCanceListen {
                    // Declining a mandatory update here ends the whole process.
                    if (appLog.mustUpdate) {
                        System.exit(0)
                    }
                    false
                }.setConfirmListen {
                    download()
                    false
                }
                .create()

            dialog.show()
        } else {
            download()
        }
    }

    private fun download() {
        listen.invoke()
    }

}
