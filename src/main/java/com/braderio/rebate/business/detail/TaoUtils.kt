/*
 * Shows a confirmation dialog quoting a price before opening a product or order page through
 * AlibcTrade in native mode. The Detail and Order overloads each check connectivity, then pick a
 * tip string, a highlight start and a link depending on whether a coupon share link exists. They
 * hand the link to a close action that the dialog invokes with a cancelled flag, and only an
 * uncancelled close opens the page. The URL overload skips the dialog and opens the page at once,
 * and trade failures are only printed to standard output.
 */
package com.braderio.rebate.business.detail

import android.app.Activity
import android.graphics.Color
import android.support.v4.app.FragmentManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.android.trade.model.TradeResult
import com.alibaba.baichuan.android.trade.page.AlibcPage
import com.braderio.base.ToastUtils
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.PromptDialog
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.Order
import com.braderio.util.NetworkUtils
import com.braderio.util.UrlUtils

class TaoUtils {
    companion object {
        /**
         * Failure code and message go to standard output; a successful trade result is ignored.
         */
        private class LogTradeCallback : AlibcTradeCallback {
            override fun onFailure(code: Int, msg: String?) {
                println("$code showDetail $msg")
            }

            override fun onTradeSuccess(tradeResult: TradeResult?) {

            }
        }

        /**
         * Serves as the dialog's close callback for orders: when cancelled is true nothing
         * happens, otherwise the captured URL is normalized and opened natively. Holds a reference
         * to the activity until the dialog closes.
         */
        private class OrderCloseAction(private val url: String?, private val activity: Activity) : (Boolean) -> Unit {
            override fun invoke(cancelled: Boolean) {
                if (!cancelled) {
                    val alibcShowParams = AlibcShowParams(OpenType.Native, false)
                    val alibcPage = AlibcPage(UrlUtils.normalize(url))
                    AlibcTrade.show(activity, alibcPage, alibcShowParams, null, null, LogTradeCallback())
                }
            }
        }

        /**
         * Same close behaviour as OrderCloseAction but for product details, with its own inline
         * callback that likewise only prints failures and ignores success.
         */
        private class DetailCloseAction(private val url: String?, private val activity: Activity) : (Boolean) -> Unit {
            override fun invoke(cancelled: Boolean) {
                if (!cancelled) {
                    val alibcShowParams = AlibcShowParams(OpenType.Native, false)
                    val alibcPage = AlibcPage(UrlUtils.normalize(url))
                    AlibcTrade.show(activity, alibcPage, alibcShowParams, null, null, object : AlibcTradeCallback {
                        override fun onTradeSuccess(tradeResult: TradeResult?) {
                        }

                        override fun onFailure(code: Int, msg: String?) {
                            println("$code showDetail $msg")
                        }
                    })
                }
            }
        }

        /**
         * When offline, a toast is shown and no dialog appears.
         */
        fun showDetail(activity: Activity, detail: Detail, manager: FragmentManager) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showResource(R.string.label_no_net_now)
                return
            }

            // A non-empty couponShareUrl selects the coupon tip, highlight start 9 and the coupon
            // link; otherwise the other tip, start 7 and tgUrl. For example, an empty
            // couponShareUrl with countPrice formatted into label_detail_tips_2 highlights from
            // character 7 to the end.
            val tips: String
            val priceIndex: Int
            val url: String?
            if (TextUtils.isEmpty(detail.couponShareUrl)) {
                tips = String.format(activity.getString(R.string.label_detail_tips_2), detail.countPrice)
                priceIndex = 7
                url = detail.tgUrl
            } else {
                tips = String.format(activity.getString(R.string.label_detail_tips), detail.countPrice)
                priceIndex = 9
                url = detail.couponShareUrl
            }

            // A null or empty link on the chosen branch makes the method return without any
            // dialog; it does not fall back to the other link.
            if (TextUtils.isEmpty(url)) {
                return
            }

            // highlight the tip text from the price onwards
            val text = SpannableString(tips)
            // The formatted tip must be at least priceIndex characters long, or setSpan throws
            // IndexOutOfBoundsException.
            text.setSpan(ForegroundColorSpan(Color.parseColor("#ff0054")), priceIndex, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            PromptDialog.builder()
                    .setIcon(0)
                    .setMessage(text)
                    .setOnClose(DetailCloseAction(url, activity))
                    .show(manager, "")
        }

        /**
         * Mirrors the Detail overload, using realPayFee for the price and tg_url as the link when
         * there is no coupon share link.
         */
        fun showDetail(activity: Activity, order: Order, manager: FragmentManager) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showResource(R.string.label_no_net_now)
                return
            }
            val tips: String
            val priceIndex: Int
            val url: String?
            if (TextUtils.isEmpty(order.couponShareUrl)) {
                tips = String.format(activity.getString(R.string.label_detail_tips_2), order.realPayFee)
                priceIndex = 7
                url = order.tg_url
            } else {
                tips = String.format(activity.getString(R.string.label_detail_tips), order.realPayFee)
                priceIndex = 9
                url = order.couponShareUrl
            }
            if (TextUtils.isEmpty(url)) {
                return
            }

            val text = SpannableString(tips)
            text.setSpan(ForegroundColorSpan(Color.parseColor("#ff0054")), priceIndex, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            PromptDialog.builder()
                    .setIcon(0)
                    .setMessage(text)
                    .setOnClose(OrderCloseAction(url, activity))
                    .show(manager, "")
        }

        /**
         * Opens the page directly, with no network check and no dialog; the URL is normalized
         * first.
         */
        fun showDetail(activity: Activity, url: String) {
            val alibcShowParams = AlibcShowParams(OpenType.Native, false)
            val alibcPage = AlibcPage(UrlUtils.normalize(url))
            AlibcTrade.show(activity, alibcPage, alibcShowParams, null, null, LogTradeCallback())
        }
    }

}
