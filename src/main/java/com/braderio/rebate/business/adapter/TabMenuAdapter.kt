/*
 * A single vlayout block with a TabMenu's banner title, one tab per activeDetail entry, and a
 * horizontal list of the selected entry's goods. selected keeps the chosen index across rebinds,
 * so a block bound again comes back on the same tab.
 */
package com.braderio.rebate.business.adapter

import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.TabMenu

/**
 * A titled block with a tab per entry; the chosen entry's goods show below it, and a tap on one
 * opens its detail.
 */
class TabMenuAdapter(private val tabMenu: TabMenu) : OneItemAdapter(R.layout.item_tab_menu, { SingleLayoutHelper() }) {

    // Index into activeDetail; bind reads entry 0 on its first run, so activeDetail must not be
    // empty.
    private var selected = 0

    override fun bind(item: View) {
        item.findViewById<TextView>(R.id.tv_title_item_active).text = tabMenu.bannerName
        val goods = item.findViewById<RecyclerView>(R.id.rv_item_active)
        goods.layoutManager = LinearLayoutManager(item.context, LinearLayoutManager.HORIZONTAL, false)
        goods.adapter = TimeGoodAdapter(tabMenu.activeDetail[selected], 0)
        val tabs = item.findViewById<TabLayout>(R.id.tab_item_tab_menu)
        // Clearing first means rebuilding the tabs below fires no listener from an earlier bind,
        // and rebinds never stack listeners.
        tabs.clearOnTabSelectedListeners()
        tabs.removeAllTabs()
        // Only the entry at selected is added as selected, and the listener is attached after, so
        // restoring the tab does not build the goods list a second time.
        tabMenu.activeDetail.forEachIndexed { index, detail -> tabs.addTab(tabs.newTab().setText(detail.title), index == selected) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The index is stored before the list is swapped, so a later bind restores this
                // tab.
                selected = tab.position
                goods.adapter = TimeGoodAdapter(tabMenu.activeDetail[selected], 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
