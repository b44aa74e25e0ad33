/*
 * Builds one marquee row per ActiveDetail, inflating item_title and filling its logo image, title
 * and subtitle from the entity.
 */
package com.braderio.rebate.business.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gongwen.marqueen.MarqueeFactory
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.entity.ActiveDetail

/**
 * 跑马灯顶部
 */
public class TopViewMF(mContext: Context) :
    MarqueeFactory<RelativeLayout, ActiveDetail>(mContext) {

    override fun generateMarqueeItemView(data: ActiveDetail): RelativeLayout? {
        // Inflated without a parent, so the marquee container decides the row's layout parameters.
        val view = View.inflate(mContext, R.layout.item_title, null)
        // The cast requires the root of item_title to be a RelativeLayout.
        val layout = view as RelativeLayout
        val ivLogoItemTitle =
            view.findViewById<ImageView>(ResourceIds.ViewIds.iv_logo_item_title)
        // Loads androidImg into the logo, passing 12 as the corner argument.
        ImageLoader.loadCorners(ivLogoItemTitle, data.androidImg, 12)
        val title = view.findViewById<TextView>(ResourceIds.ViewIds.tv_title_item_title)
        title.setText(data.title)
        val subtitle = view.findViewById<TextView>(ResourceIds.ViewIds.tv_subTitle_item_title)
        subtitle.setText(data.subtitle)
        return layout
    }

}
