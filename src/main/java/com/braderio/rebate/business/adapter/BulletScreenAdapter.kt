/*
 * Shows one entry's picture with a marquee of bullets turning over it. bullets is public and
 * starts empty, and the caller fills it. bind hands this same list to the marquee's factory each
 * time it runs.
 */
package com.braderio.rebate.business.adapter

import android.view.View
import android.widget.ImageView
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.BulletTitleView
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Bullet
import com.braderio.rebate.util.SkipTool
import com.braderio.util.UrlUtils
import com.gongwen.marqueen.MarqueeView

/**
 * The entry's picture with "just bought" tips turning over it (bullets, filled by the caller); a
 * tap goes where the entry points.
 */
class BulletScreenAdapter(private val detail: ActiveDetail) : OneItemAdapter(R.layout.item_bullet_screen, { SingleLayoutHelper() }) {

    val bullets: MutableList<Bullet> = arrayListOf()

    override fun bind(item: View) {
        ImageLoader.load(item.findViewById<ImageView>(R.id.iv_item_active), UrlUtils.fixUrl(detail.androidImg))
        val marquee = item.findViewById<MarqueeView>(R.id.marquee_item_bullet_screen)
        marquee.setMarqueeFactory(BulletTitleView(item.context).apply { setData(bullets) })
        // Flipping starts again on every bind of the item.
        marquee.startFlipping()
        // The listener is on the whole item, so a tap on the picture or on the marquee leads to
        // the same place.
        item.setOnClickListener { SkipTool.start(it.context, detail) }
    }
}
