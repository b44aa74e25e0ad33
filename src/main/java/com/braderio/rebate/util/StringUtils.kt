/*
 * Builds display text and web addresses for the app's screens. getGoodName prefixes a goods title
 * with a shop icon drawn over its first character. wrapperUrl appends device, app and user data as
 * query parameters to a page address, then moves a "#/" fragment so it comes before the query.
 */
package com.braderio.rebate.util

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import com.braderio.rebate.R
import com.braderio.util.DeviceUtils

class StringUtils {

    companion object {
        fun getGoodName(context: Context, title: String?, type: Int?): SpannableString {
            // Of the two leading spaces, the first is covered by the icon span and the second
            // keeps a gap before the title. A null title renders as the text "null".
            val spannableString = SpannableString("  $title")
            // Only an exact TMALL_TYPE match picks ic_cat; a null or any other type gets ic_tao.
            val imageId = if (type != null && type == TMALL_TYPE) R.drawable.ic_cat else R.drawable.ic_tao
            val dw = ContextCompat.getDrawable(context, imageId)
            // ImageSpan needs bounds to size the icon, so its intrinsic size is used; a missing
            // drawable skips this.
            dw?.setBounds(0, 0, dw.intrinsicWidth, dw.intrinsicHeight)
            val span1 = ImageSpan(dw)
            spannableString.setSpan(span1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }

        fun wrapperUrl(ctx: Context, baseUrl: String): String {
            val uriBuilder = Uri.parse(baseUrl).buildUpon()
            uriBuilder.appendQueryParameter("deviceId", DeviceUtils.getDeviceId(ctx))
                    .appendQueryParameter("packageName", ctx.packageName)
                    .appendQueryParameter("versionCode", AppInfo.versionCode.toString())
                    .appendQueryParameter("os", "android")
                    .appendQueryParameter("userToken", UserZone.getToken(ctx))
                    .appendQueryParameter("channel", AppInfo.channel)
                    .appendQueryParameter("titlebar", "0")
                    .appendQueryParameter("sex", UserZone.getUserSex(ctx).toString())
                    .appendQueryParameter("mac", DeviceUtils.getMacAddress(ctx))
            var url: String = uriBuilder.build().toString()
            // 把 #/ 片段移到查询参数前面
            if (url.contains("#/")) {
                val tail = url.substring(url.indexOf("#/"), url.length)
                url = url.replace(tail, "").replace("?", "$tail?")
            }
            // 只保留第一个分隔符为 ?, 其余都用 &
            url = url.replace("?", "&", true)
                    .replaceFirst("&", "?")
            // Logs the address as passed in, not the wrapped result.
            println("web load $baseUrl")
            return url
        }
    }

}
