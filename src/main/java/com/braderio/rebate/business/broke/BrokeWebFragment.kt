/*
 * Shows a row of tabs, each backed by a WebFragment, in a ViewPager with a page indicator. Behind
 * them is a background image that follows the selected tab. The tabs are fetched through
 * BrokeViewModel, and each fetch tears down the previous pages before building new ones. EventBus
 * events either mark the tabs for a reload on the next onResume or jump to a given tab. The
 * subscription spans onViewCreated to onDestroyView, so handlers always have a view to use.
 */
package com.braderio.rebate.business.broke

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kcrason.dynamicpagerindicatorlibrary.DynamicPagerIndicator
import com.umeng.analytics.MobclickAgent
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.braderio.base.ImageLoader
import com.braderio.base.ui.BaseFragment
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.id.dynamic_fragment_broke_web
import com.braderio.rebate.ResourceIds.id.iv_fragment_broke_web
import com.braderio.rebate.ResourceIds.id.iv_search_fragment_broke_web
import com.braderio.rebate.ResourceIds.id.tv_bar_fragment_broke_web
import com.braderio.rebate.ResourceIds.id.vp_fragment_broke_web
import com.braderio.rebate.business.adapter.HomePagerAdapter
import com.braderio.rebate.business.search.SearchActivity
import com.braderio.rebate.business.widget.ResizableImageView
import com.braderio.rebate.entity.BrokeTab
import com.braderio.rebate.entity.FakeCheck
import com.braderio.rebate.entity.FakeFresh
import com.braderio.rebate.entity.User
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.requireView
import com.braderio.rebate.util.subscribeObservable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BrokeWebFragment : BaseFragment() {

    companion object {
        fun newInstance(): BrokeWebFragment {
            return BrokeWebFragment()
        }
    }

    /**
     * Set by the user and refresh events; onResume reads and clears it, so a burst of events
     * causes one reload.
     */
    private var needsRefresh = false
    private lateinit var viewModel: BrokeViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broke_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // The spacer above the bar takes the status bar height.
        view.findViewById<TextView>(tv_bar_fragment_broke_web).apply {
            // status bar height
            val params = layoutParams as RelativeLayout.LayoutParams
            params.height = StatusBarUtils.getStatusBarHeight(requireActivity())
            // Assigning the layout params back to the view makes the new height take effect.
            requireView().findViewById<TextView>(tv_bar_fragment_broke_web).layoutParams = params
        }
        viewModel = ViewModelProviders.of(this).get(BrokeViewModel::class.java)
        // Logs an analytics event with this tab's menu title.
        MobclickAgent.onEvent(requireActivity(), "107", getString(R.string.menu_broke))
        loadTabData()

        view.findViewById<ImageView>(iv_search_fragment_broke_web).setOnClickListener {
            startActivity(Intent(requireActivity(), SearchActivity::class.java))
        }
    }

    private val fragments = ArrayList<Fragment>()
    private val menus = ArrayList<BrokeTab>()
    private fun loadTabData() {
        showDefaultLoading()
        // autoDispose ties the request to this fragment's lifecycle. On error only the loading
        // indicator is dismissed, so the old tabs stay in place.
        viewModel.getTabs().autoDispose(this).subscribeObservable({
            menus.clear()
            menus.addAll(it.data)
            renderTabs(it.data)
        }, {
            dismissLoading()
        })
    }

    /**
     * Called with each new tab list. The old child fragments are removed first, while the
     * fragments list still holds them.
     */
    private fun renderTabs(tabs: List<BrokeTab>) {
        childFragmentManager.let { manager ->
            manager.beginTransaction().apply {
                fragments.forEach {
                    remove(it)
                }
                commit()
            }
            // Runs the removal now, before the pager gets a new adapter for the new fragments.
            manager.executePendingTransactions()
        }
        requireView().findViewById<ViewPager>(vp_fragment_broke_web).removeAllViews()
        requireView().findViewById<ViewPager>(vp_fragment_broke_web).removeAllViewsInLayout()
        // The listeners of the previous tab list go; the indicator's and the one below are added anew.
        requireView().findViewById<ViewPager>(vp_fragment_broke_web).clearOnPageChangeListeners()
        val titles = ArrayList<String>()
        // Cleared only after the removal above, which still needed the old entries.
        fragments.clear()
        tabs.forEach {
            val link = it.link
            // Each tab becomes one page that loads that tab's link.
            val webFragment = com.braderio.rebate.business.broke.WebFragment.newInstance(link)
            titles.add(it.tab)
            fragments.add(webFragment)
        }
        val adapter = HomePagerAdapter(childFragmentManager, fragments, titles)
        requireView().findViewById<ViewPager>(vp_fragment_broke_web).adapter = adapter
        // Keeps up to 10 pages on each side of the current one alive, so switching tabs does not
        // rebuild their web pages.
        requireView().findViewById<ViewPager>(vp_fragment_broke_web).offscreenPageLimit = 10
        requireView().findViewById<DynamicPagerIndicator>(dynamic_fragment_broke_web).setViewPager(requireView().findViewById<ViewPager>(vp_fragment_broke_web))
        // The first tab's background shows at first; an empty tab list passes null.
        ImageLoader.load<ResizableImageView>(requireView().findViewById(iv_fragment_broke_web), tabs.firstOrNull()?.bg, false);
        adapter.notifyDataSetChanged()
        requireView().findViewById<ViewPager>(vp_fragment_broke_web).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Uses this call's tabs list, so the background matches the list the pager was built
            // from.
            override fun onPageSelected(position: Int) {
                ImageLoader.load<ResizableImageView>(requireView().findViewById(iv_fragment_broke_web), tabs[position].bg, false);

            }
        })
        dismissLoading()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fresh(user: User) {
        needsRefresh = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun homeFresh(fake: FakeFresh) {
        needsRefresh = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkTab(fake: FakeCheck) {
        // Jumps to the tab index carried by the event.
        requireView().findViewById<ViewPager>(vp_fragment_broke_web).setCurrentItem(fake.index)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onViewCreated, so no event reaches a fragment without a view.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared right after the reload starts, whether or not that load succeeds.
        if (needsRefresh) {
            loadTabData()
            needsRefresh = false
        }
    }

}
