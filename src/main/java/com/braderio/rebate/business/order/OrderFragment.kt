/*
 * Builds one order tab that holds a ViewPager of four OrderConstants pages, each titled by a
 * string resource. newInstance stores the tab type and fan flag in the arguments. onViewCreated
 * reads back only the fan flag, passes it to every page, and logs a MobclickAgent event for fan
 * tabs. Pages and titles share index order, so page i is OrderConstants.newInstance(i, isFan).
 */
package com.braderio.rebate.business.order

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.umeng.analytics.MobclickAgent
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.HomePagerAdapter
import kotlinx.android.synthetic.main.fragment_order.*

class OrderFragment : Fragment() {

    companion object {
        val TAB_TYPE = "tab_type"
        val IS_FAN = "is_fan"

        /**
         * Values go into arguments because Android keeps a fragment's arguments when it recreates
         * the fragment.
         */
        fun newInstance(orderType: Int, isFan: Boolean): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_FAN, isFan)
            bundle.putInt(TAB_TYPE, orderType)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Stays false until onViewCreated reads it from the arguments.
    private var isFan = false
    private lateinit var activity: Activity

    // initTab hands every child the fragment's own activity, which a fragment the system restores
    // (without this call) has too.
    fun setActivity(activity: Activity): OrderFragment {
        this.activity = activity
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! requires the fragment to have been built with arguments, as newInstance does.
        isFan = arguments!!.getBoolean(IS_FAN)
        initTab()
        if (isFan) {
            MobclickAgent.onEvent(requireContext(), "108", getString(R.string.umeng_fans_order))
        }
    }

    private fun initTab() {
        val titles = arrayListOf(resources.getString(R.string.order_all),
                resources.getString(R.string.order_pay),
                resources.getString(R.string.order_count),
                resources.getString(R.string.order_out))
        val fragments = ArrayList<OrderConstants>()
        // mapIndexed is used only for its index; its result is discarded, and each page is added
        // to fragments instead.
        titles.mapIndexed { index, _ ->
            val fragment = OrderConstants.newInstance(index, isFan)
            fragment.setActivity(requireActivity())
            fragments.add(fragment)
        }
        val adapter = HomePagerAdapter(childFragmentManager, fragments, titles)

        vp_fragment_order.adapter = adapter
        // A limit of 4 exceeds the three other pages, so all four pages stay alive once loaded.
        vp_fragment_order.offscreenPageLimit = 4
        tab_fragment_order.setViewPager(vp_fragment_order)
        // Only the first title is bolded, matching the page shown at start.
        tab_fragment_order.getTitleView(0).paint.isFakeBoldText = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
