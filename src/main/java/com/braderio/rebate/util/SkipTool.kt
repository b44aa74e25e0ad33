/*
 * Turns an ActiveDetail record or a push type code into an Intent and starts the matching screen.
 * start() first checks whether login is needed, then picks an activity by detail.target, and
 * finally copies the detail fields into the same fixed set of extras so each screen can read the
 * keys it needs. open() defaults to MainActivity in a new task and swaps the class by the type
 * string. Both return quietly on a null context and swallow ActivityNotFoundException from the
 * final launch.
 */
package com.braderio.rebate.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.braderio.rebate.R
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.category.CategoryActivity
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.business.detail.ThemeActivity
import com.braderio.rebate.business.draw.DrawActivity
import com.braderio.rebate.business.home.RegularActivity
import com.braderio.rebate.business.limit.LimitActivity
import com.braderio.rebate.business.main.MainActivity
import com.braderio.rebate.business.order.OrderActivity
import com.braderio.rebate.business.settings.BindAliActivity
import com.braderio.rebate.business.settings.SettingActivity
import com.braderio.rebate.entity.ActiveDetail

class SkipTool {

    companion object {

        fun start(context: Context?, detail: ActiveDetail) {

            if (context == null) {
                return
            }

            // With needLogin == 1 and no stored token, the user goes to LoginActivity instead, and
            // nothing of this detail is passed along to it.
            if (detail.needLogin == 1 && !UserZone.isLogin(context)) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                return
            }

            val intent = Intent()

            // Targets 1 to 6 each pick one activity; any other value leaves the intent with no
            // class set and only the extras below.
            when (detail.target) {
                1 -> {
                    // 非 http 链接先交给系统处理, 系统处理不了时转成 https 交给 WebView
                    if (!detail.targetLink.startsWith("http")) {
                        try {
                            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(detail.targetLink))
                            viewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            // resolveActivity returns null when no installed activity accepts the
                            // link, so the fallback can be chosen before any launch is tried.
                            val res = viewIntent.resolveActivity(context.packageManager)
                            if (res != null) {
                                context.startActivity(viewIntent)
                                return
                            } else if (detail.targetLink.contains("//")) {
                                // This rewrites the detail itself, so the https form is what goes
                                // out as web_url below.
                                detail.targetLink = "https://" + detail.targetLink.substringAfter("//")
                            }
                        } catch (rnfe: ActivityNotFoundException) {
                            // If the launch throws, the link is left unchanged and control falls
                            // through to the web page.
                            rnfe.printStackTrace()
                        }
                    }
                    // Reached for http(s) links and for non-http links that no app took.
                    intent.setClass(context, CommonWebActivity::class.java)
                }
                2 -> intent.setClass(context, DetailActivity::class.java)
                3 -> intent.setClass(context, RegularActivity::class.java)
                4 -> intent.setClass(context, LimitActivity::class.java)
                5 -> intent.setClass(context, ThemeActivity::class.java)
                6 -> intent.setClass(context, CategoryActivity::class.java)
            }

            // Falls back from regularId to secondTypeId, then to "" when both are empty. For
            // example, regularId "" and secondTypeId "12" give "12", and both null give "", so the
            // extra is never null.
            val regularId = if (TextUtils.isEmpty(detail.regularId)) detail.secondTypeId else detail.regularId
            val realRegularId = if (TextUtils.isEmpty(regularId)) "" else regularId
            // Every target gets the same extras, and open_type is always false here.
            intent.putExtra("title_txt", detail.title)
                    .putExtra("regular_id", realRegularId)
                    .putExtra("web_url", detail.targetLink)
                    .putExtra("open_type", false)
                    .putExtra("good_id", detail.goodsIds)
                    .putExtra("category_id", detail.themeId)
                    .putExtra("hideSort", detail.hideSort)
                    .putExtra("need_classify", detail.screen)
                    .putExtra("good_dir", detail.targetWay)
            // A missing activity is swallowed, so the tap simply does nothing.
            try {
                context.startActivity(intent)

            } catch (anfe: ActivityNotFoundException) {
            }

        }

        /**
         * dataId rides along as good_id whatever type selects.
         */
        fun open(context: Context?, type: String, dataId: String?) {

            if (context == null) {
                return
            }

            // a push opens it from the push service, outside any activity: in a new task
            val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // MainActivity is the default, kept for "1" and any unknown type. A later setClass
            // replaces only the component, so good_id and the new-task flag stay on every target.
            intent.setClass(context, MainActivity::class.java).putExtra("good_id", dataId)
            when (type) {
                "1" -> intent.setClass(context, MainActivity::class.java)
                "2" -> {
                    intent.setClass(context, CommonWebActivity::class.java)
                    // The invite page gets a fixed URL and a localized title.
                    intent.putExtra("title_txt", context.getString(R.string.title_share_invite_code))
                            .putExtra("web_url", "https://www.shop.example/rbui/#/inviate")
                }
                "3" -> intent.setClass(context, DrawActivity::class.java)
                "4" -> intent.setClass(context, BindAliActivity::class.java)
                "5" -> {
                    // Type "5" asks for login; an already logged-in user gets no screen at all.
                    if (UserZone.isLogin(context)) {
                        return
                    }
                    intent.setClass(context, LoginActivity::class.java)
                }
                "6" -> intent.setClass(context, DetailActivity::class.java)
                "7" -> intent.setClass(context, SettingActivity::class.java)
                "8" -> intent.setClass(context, OrderActivity::class.java)
            }

            try {
                context.startActivity(intent)

            } catch (anfe: ActivityNotFoundException) {
            }

        }

    }
}
