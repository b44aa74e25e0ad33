/*
 * Shows the entries as a single banner section. Each time bind runs, it finds the banner in the
 * inflated item, gives it an image filler and a tap handler, and then hands it the whole list, so
 * that each banner page is one entry of list.
 */
package com.braderio.rebate.business.adapter

import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.util.SkipTool
import com.braderio.util.UrlUtils

/**
 * A banner turning through the entries' pictures; a tap goes where the entry points.
 */
class ActiveBannerAdapter(private val list: List<ActiveDetail>) : OneItemAdapter(R.layout.item_active_banner, { SingleLayoutHelper() }) {

    override fun bind(item: View) {
        val banner = item.findViewById<BGABanner>(R.id.banner_item_active_banner)
        // The library passes the model as nullable here. The picture url goes through fixUrl
        // before it is loaded.
        banner.setAdapter(BGABanner.Adapter<ImageView, ActiveDetail> { _, view, model, _ ->
            ImageLoader.load(view, UrlUtils.fixUrl(model?.androidImg))
        })
        banner.setDelegate(BGABanner.Delegate<View, ActiveDetail> { _, view, model, _ ->
            if (model != null) SkipTool.start(view.context, model)
        })
        // Each page is inflated from item_active_image, and null gives the banner no tip texts.
        banner.setData(R.layout.item_active_image, list, null)
    }
}
