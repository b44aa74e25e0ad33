/*
 * Shows earnings details as two swipeable tabs, each a BillFragment created with type 1 or 2. They
 * sit under a title bar whose left button goes back and whose right button opens a help dialog.
 * onCreate sets the layout, fills in the title text, attaches the title-bar listener and then
 * calls initTab. initTab finds the tab layout and pager by id, so it only works after
 * setContentView.
 */
package com.braderio.rebate.business.me

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.widget.CommonDialog

class EarnDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earn_detail)
        with(findViewById<CommonTitleBar>(ViewIds.title_activity_earn_detail)) {
            centerTextView.text = getString(R.string.label_earn_detail)
        }
        with(findViewById<CommonTitleBar>(ViewIds.title_activity_earn_detail)) {
            // Only the left and right buttons are handled; any other action is ignored.
            setListener { _, action, _ ->
                when (action) {
                    CommonTitleBar.ACTION_LEFT_BUTTON -> onBackPressed()
                    CommonTitleBar.ACTION_RIGHT_BUTTON -> showHelpDialog()
                }
            }
        }

        initTab()

    }

    /**
     * Builds a new dialog on each right-button tap, with setCancelAble(false) and a single confirm
     * label.
     */
    private fun showHelpDialog() {
        CommonDialog.Builder(this)
                .setTitle(R.string.tab_what_is_count)
                .setContent(R.string.tab_what_is_count_content)
                .setConfirm(R.string.label_know)
                .setCancelAble(false)
                .create()
                .show()
    }

    private fun initTab() {
        // Titles and fragments are matched by position: titles[0] goes with the type-1 fragment
        // and titles[1] with type 2. Both lists must keep the same length and order.
        val titles = arrayOf(this.resources.getString(R.string.bill_mine), this.resources.getString(R.string.bill_fan))
        val mFragments: ArrayList<Fragment> = ArrayList()
        mFragments.add(BillFragment.newInstance(1))
        mFragments.add(BillFragment.newInstance(2))
        // This runs before getTitleView(0) below, which reads a tab set up by this call.
        findViewById<SlidingTabLayout>(ViewIds.tab_activity_earn_detail).setViewPager(findViewById<ViewPager>(ViewIds.vp_activity_earn_detail), titles, this, mFragments)
        val firstTitle = findViewById<SlidingTabLayout>(ViewIds.tab_activity_earn_detail).getTitleView(0)
        // Only the first tab's title is made bold, and only once. Nothing here changes the bold
        // style when the selected tab changes.
        firstTitle.paint.setFakeBoldText(true)
    }
}
