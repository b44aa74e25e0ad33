/*
 * Hands a pager the given fragments in list order, one page per fragment.
 */
package com.braderio.rebate.business.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page per flash-sale slot.
 */
class LimitTabAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

    /**
     * Returns the stored instance itself, so each page shows the fragment passed in.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
