/*
 * Turns a center-page index into an activity launch, setting the target class and, for the web
 * pages, a title and URL as extras on one Intent. An optional Bundle is attached under
 * "extra_data" before launching. The caller gets a toast, not a crash, when no activity can handle
 * the Intent.
 */
package com.braderio.rebate.business.me

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.braderio.base.ToastUtils
import com.braderio.rebate.R
import com.braderio.rebate.business.announce.AnnouncementActivity
import com.braderio.rebate.business.collect.CollectedActivity
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.fans.FanActivity
import com.braderio.rebate.business.order.OrderActivity
import com.braderio.rebate.entity.CenterEntity

class CenterIntent {
    companion object {
        fun  start(context: Context?, pageIndex:Int,extra:Bundle?) {
            // A null context ends the call at once, since every branch below needs it to resolve
            // classes and strings.
            if (context == null) {
                return
            }

            val intent = Intent()

            // An unmatched pageIndex leaves the intent with no target class, but the code still
            // goes on to launch it.
            when (pageIndex) {
                CenterEntity.PROFIT -> intent.setClass(context,EarnDetailActivity::class.java)
                CenterEntity.ORDER -> {
                    intent.setClass(context,OrderActivity::class.java)
                }
                CenterEntity.CHECK_ORDER -> intent.setClass(context,CheckActivity::class.java)
                // The web entries all reuse CommonWebActivity and differ only in the "title_txt"
                // and "web_url" extras, so a new web page is just another branch like this one.
                CenterEntity.INVITE -> intent.setClass(context,CommonWebActivity::class.java).putExtra("title_txt", context.getString(R.string.title_share_invite_code))
                                               .putExtra("web_url", "https://www.deals-site.example/rbui/#/inviate")
                CenterEntity.FAN ->  intent.setClass(context,FanActivity::class.java)
                CenterEntity.COLLECT ->  intent.setClass(context,CollectedActivity::class.java)
                CenterEntity.FEEDBACK -> intent.setClass(context,FeedbackActivity::class.java)
                CenterEntity.ABOUT -> intent.setClass(context,AboutActivity::class.java)
                CenterEntity.ANNOUNCEMENT -> intent.setClass(context,AnnouncementActivity::class.java)
                CenterEntity.ASK -> intent.setClass(context,CommonWebActivity::class.java).putExtra("title_txt", context.getString(R.string.tab_ask))
                                          .putExtra("web_url", "https://www.deals-site.example/commonQuestion")

                CenterEntity.SERVICE -> intent.setClass(context,CommonWebActivity::class.java).putExtra("title_txt", context.getString(R.string.tab_service))
                                             .putExtra("web_url", "https://www.deals-site.example/cs")
                CenterEntity.RED_CARD -> intent.setClass(context,CommonWebActivity::class.java).putExtra("title_txt", context.getString(R.string.tab_red_card))
                                               .putExtra("web_url", "https://www.deals-site.example/activity/#/cardCoupon")
            }

            // The bundle is nested whole under a single key, so the target activity must read
            // "extra_data" as a Bundle rather than read its entries directly.
            if (extra != null) {
                intent.putExtra("extra_data", extra)
            }

            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // reaches the caller.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ToastUtils.showResource(R.string.not_support)
            }
        }
    }
}
