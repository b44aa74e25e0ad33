/*
 * Builds the fans screen. Once FanViewModel.fansCount answers, it labels two tabs with the direct
 * and indirect counts and binds them to a pager of two FanListFragment pages. No tabs exist before
 * that response arrives.
 */
package com.braderio.rebate.business.fans

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import kotlinx.android.synthetic.main.activity_fan.*

class FanActivity : TitleBarActivity() {
    private lateinit var viewModel: FanViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan)
        viewModel = ViewModelProviders.of(this).get(FanViewModel::class.java)
        setTitle(R.string.tab_fan)

        initTab()
    }

    private fun initTab() {
        // The titles, the fragments and the pager binding are all created only inside this success
        // callback.
        subscribeObservable(viewModel.fansCount().autoDispose(this), {
            val directFans = String.format(resources.getString(R.string.fan_dir), it.data.directlyFans)
            val indirectFans = String.format(resources.getString(R.string.fan_advance), it.data.indirectFans)

            // Title order must match fragment order: position 0 pairs the direct count with
            // newInstance(1), and position 1 pairs the indirect count with newInstance(2).
            val mTitles = arrayOf(directFans, indirectFans)

            val fragments = arrayListOf<Fragment>()
            fragments.add(FanListFragment.newInstance(1))
            fragments.add(FanListFragment.newInstance(2))
            tb_activity_fan.setViewPager(vp_activity_fan, mTitles, this, fragments)

            //加粗第一项
            val mTextView = tb_activity_fan.getTitleView(0);
            val mTextPaint = mTextView.getPaint();
            mTextPaint.setFakeBoldText(true);
            // With only two pages, a limit of 2 keeps both fragments alive across tab switches.
            vp_activity_fan.setOffscreenPageLimit(2)

        })

    }
}
