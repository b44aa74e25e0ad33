/*
 * Lets the user pick how orders are checked. The auto button calls MeViewModel.pickupAuto and
 * shows a notice dialog when it emits; the manual button opens QueryActivity. Each button tap, and
 * the screen's creation, logs an analytics event under the same event id "108" with a different
 * label string, so the three can be told apart.
 */
package com.braderio.rebate.business.me

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.widget.CommonDialog
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer

class CheckActivity : BaseTitleActivity() {
    private lateinit var meViewModel: MeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check)
        meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        setTitle(R.string.title_check_order)
        findViewById<Button>(ViewIds.btn_auto_activity_check).setOnClickListener {
            // The request is wrapped with autoDispose(this) before subscribing. Only a success
            // consumer is given, so the non-cancelable notice dialog is built for each value
            // pickupAuto emits.
            subscribeObservable(meViewModel.pickupAuto().autoDispose(this), Consumer {
                CommonDialog.Builder(this)
                        .setTitle(R.string.label_tips)
                        .setContent(R.string.label_order_upload_auto)
                        .setConfirm(R.string.label_know)
                        .setCancelAble(false)
                        .create().show()
            })
            // This is logged right after the request is started, not when it succeeds, so it
            // counts taps rather than completed uploads.
            MobclickAgent.onEvent(this, "108", getString(R.string.umeng_check_auto))
        }
        findViewById<Button>(ViewIds.btn_hand_activity_check).setOnClickListener {
            // The manual check opens QueryActivity with no extras, and this screen stays
            // underneath it.
            startActivity(Intent(this, QueryActivity::class.java))
            MobclickAgent.onEvent(this, "108", getString(R.string.umeng_check_hand))
        }
        //订单界面的umeng统计；
        MobclickAgent.onEvent(this, "108", getString(R.string.umeng_order))
    }

}
