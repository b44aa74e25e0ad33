package com.braderio.rebate.business.adapter

import android.view.View
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.TopViewMF
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.util.SkipTool
import com.gongwen.marqueen.MarqueeView

/**
 * A one-line strip turning through the entries (logo, title, subtitle); a tap goes where the
 * entry shown points.
 */
class ActiveStripAdapter(private val list: List<ActiveDetail>) : OneItemAdapter(R.layout.item_active_strip, { SingleLayoutHelper() }) {

    override fun bind(item: View) {
        val marquee = item.findViewById<MarqueeView>(R.id.marquee_item_active_strip)
        marquee.setMarqueeFactory(TopViewMF(item.context).apply { setData(list) })
        marquee.startFlipping()
        marquee.setOnClickListener { SkipTool.start(it.context, list[marquee.displayedChild]) }
    }
}
