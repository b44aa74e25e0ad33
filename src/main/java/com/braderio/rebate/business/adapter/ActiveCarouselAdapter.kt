/*
 * Rebuilds a row of tabs from the entries' titles on every bind and reports the regularId of the
 * tab the user picks. selected outlives rebinding, so the rebuilt row marks the last pick again.
 * The callback given to setOnAidChange is read only when a tab is chosen, so it may be set before
 * or after binding.
 */
package com.braderio.rebate.business.adapter

import android.support.design.widget.TabLayout
import android.view.View
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * A row of tabs, one per entry, pinned while the goods below scroll; choosing one hands its
 * regular id to the listener.
 */
class ActiveCarouselAdapter(private val list: List<ActiveDetail>) : OneItemAdapter(R.layout.item_active_carousel, { StickyLayoutHelper() }) {

    private var onAidChange: ((String) -> Unit)? = null
    private var selected = 0

    fun setOnAidChange(onAidChange: (String) -> Unit) {
        this.onAidChange = onAidChange
    }

    override fun bind(item: View) {
        val tabs = item.findViewById<TabLayout>(R.id.tab_item_active_carousel)
        // The listeners are cleared before the tabs are removed and added again, so rebuilding the
        // row reports no selection and no listener piles up across rebinds.
        tabs.clearOnTabSelectedListeners()
        tabs.removeAllTabs()
        // Only the tab at index selected is added as selected. No listener is attached yet, so
        // this selection is not reported.
        list.forEachIndexed { index, detail -> tabs.addTab(tabs.newTab().setText(detail.title), index == selected) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selected = tab.position
                onAidChange?.invoke(list[selected].regularId)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
