/*
 * Lays goods out in a grid and paints the grid's whole block with a picture that Glide loads.
 * setBgImage only stores the url, which is read when the layout view is bound. A url set before
 * that bind is the one drawn.
 */
package com.braderio.rebate.business.adapter

import android.graphics.drawable.Drawable
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.braderio.rebate.R
import com.braderio.rebate.entity.GoodEntity
import com.braderio.util.UrlUtils

/**
 * Goods in a grid of the given columns drawn over a background picture (setBgImage).
 */
open class BgGoodAdapter(goods: List<GoodEntity>, columns: Int, top: Int) : GoodListAdapter(goods, R.layout.item_home_good, {
    /**
     * Example: BgImageAdapter passes 2 columns and a top of 16, which gives padding of 16 on every
     * side.
     */
    GridLayoutHelper(columns).apply { setPadding(16, top, 16, 16) }
}) {
    private var bgImage: String? = null

    fun setBgImage(bgImage: String?) {
        this.bgImage = bgImage
    }

    // The cast holds because the helper lambda above always builds a GridLayoutHelper.
    override fun onCreateLayoutHelper() = (super.onCreateLayoutHelper() as GridLayoutHelper).apply {
        setLayoutViewBindListener { layoutView, _ ->
            Glide.with(layoutView).load(UrlUtils.fixUrl(bgImage)).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The drawable becomes the background of the block behind all the grid's
                    // cells, not of any single good.
                    layoutView.background = resource
                }
            })
        }
    }
}
