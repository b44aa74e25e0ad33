/*
 * A white vertical poster inflated from view_share_poster. setGood fills it from a Detail: it
 * loads the cover image and writes the name, the price label and the share link.
 */
package com.braderio.rebate.business.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.util.StringUtils
import com.braderio.util.UrlUtils

/**
 * The share poster of a good: its picture, name, prices and the link to share (shareImg).
 */
class ShareView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.view_share_poster, this, true)
    }

    fun setGood(good: Detail) {
        // Views are found by id on each call, so setGood can refill the poster for another good.
        ImageLoader.load(findViewById<ImageView>(R.id.iv_cover_view_share_poster), UrlUtils.fixUrl(good.img))
        findViewById<TextView>(R.id.tv_name_view_share_poster).text = StringUtils.getGoodName(context, good.title, good.laiyuanType)
        findViewById<TextView>(R.id.tv_price_view_share_poster).text = context.getString(R.string.label_price, good.countPrice)
        findViewById<TextView>(R.id.tv_url_view_share_poster).text = good.shareImg
    }
}
