/*
 * Binds each banner page: takes the item's share image view, stretches the picture to fill it, and
 * loads the model's string form as a URL after UrlUtils.fixUrl.
 */
package com.braderio.rebate.business.detail

import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.util.UrlUtils

internal object BannerImageFiller : BGABanner.Adapter<View, Any> {

    override fun fillBannerItem(banner: BGABanner?, view: View, model: Any?, position: Int) {
        val imageView = view.findViewById<ImageView>(R.id.iv_view_share_image)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        ImageLoader.load(imageView, UrlUtils.fixUrl(model.toString()))
    }
}
