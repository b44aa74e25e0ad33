/*
 * Fills each banner page by finding its share image view, stretching it to fill that view, and
 * loading the page model, formatted as a URL, into it.
 */
package com.braderio.rebate.business.detail

import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.util.UrlUtils

object BannerShareImageLoader : BGABanner.Adapter<View, Any> {
    override fun fillBannerItem(banner: BGABanner?, itemView: View?, model: Any?, position: Int) {
        // The item layout must contain this view, and a null itemView throws here.
        val ivFolder = itemView!!.findViewById<ImageView>(R.id.iv_view_share_image)
        ivFolder.scaleType = ImageView.ScaleType.FIT_XY
        ImageLoader.load(ivFolder, UrlUtils.formatUrl(model.toString()))
    }
}
