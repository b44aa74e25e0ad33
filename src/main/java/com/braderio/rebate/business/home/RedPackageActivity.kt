/*
 * Shows a red-packet screen whose one tappable layout logs a Umeng analytics event and then
 * launches an external app through a custom URI scheme. If that launch fails, a toast is shown and
 * openMarket tries to open the app's store page, first with a market: link and then with a Play
 * Store web link.
 */
package com.braderio.rebate.business.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.util.ClipboardHelper

class RedPackageActivity : TitleBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_package)
        setTitle(R.string.title_ali_red)
        MobclickAgent.onEvent(this, "104", getString(R.string.umeng_ali))
        findViewById<RelativeLayout>(ResourceIds.id.rl_ali_activity_red_package).setOnClickListener {
            MobclickAgent.onEvent(this, "104", getString(R.string.umeng_get_ali))
            // startActivity throws when no installed app handles the URI, and that sends control
            // to the catch block.
            try {
                ClipboardHelper.copy(this, "")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp"))
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showResource(R.string.please_install_alipay)
                openMarket()
            }
        }
    }

    private fun openMarket() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=com.eg.android.AlipayGphone")
        // Each link is started only when resolveActivity finds a handler for it; if neither link
        // resolves, nothing is opened.
        when {
            intent.resolveActivity(packageManager) != null -> // 可以接收
                startActivity(intent)
            else -> {
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.eg.android.AlipayGphone")
                when {
                    intent.resolveActivity(packageManager) != null -> // 可以接收
                        startActivity(intent)
                }
            }
        }
    }
}
