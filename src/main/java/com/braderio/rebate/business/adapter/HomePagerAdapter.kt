/*
 * Backs a view pager with a fixed list of fragments, one page each; the page count comes from
 * fragments, so titles needs an entry at every fragment index.
 */
package com.braderio.rebate.business.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of fragments, each titled.
 */
class HomePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: ArrayList<String>) :
        FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
