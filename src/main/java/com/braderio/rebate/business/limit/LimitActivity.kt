/*
 * Shows time-limited tabs as a horizontal menu above a ViewPager that holds one LimitFragment per
 * tab, in one of two modes set by the "type" extra. onCreate registers with EventBus, gets the
 * LimitViewModel and loads the tabs; a successful load shows or hides the empty-state view and
 * rebuilds the menu and pages from viewModel.timeTabs. Menu clicks and page swipes both go to
 * viewModel.checkTimeTab, and the checkPosition observer moves the menu, the pager and the
 * highlight together so they stay in step. A "limit fresh" string event reloads everything, and
 * onDestroy unregisters from EventBus.
 */
package com.braderio.rebate.business.limit

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.adapter.LimitMenuAdapter
import com.braderio.rebate.business.adapter.LimitTabAdapter
import com.braderio.rebate.entity.TimeLimit
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LimitActivity : TitleBarActivity() {

    private lateinit var viewModel: LimitViewModel
    /**
     * The default is 0, which shows the order button. Any other value, such as the 1 that button
     * passes, shows the second title and no button.
     */
    private var type = 0
    private lateinit var adapter: LimitTabAdapter
    private lateinit var tabAdapter: LimitMenuAdapter
    private val fragments = arrayListOf<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_limit)
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(LimitViewModel::class.java)
        type = intent.getIntExtra("type", 0)
        initTitle()
        getTimeTabs()
    }


    private fun getTimeTabs() {
        // The success branch runs initTab even when the list is empty, so the pages are rebuilt
        // from zero tabs. The error branch only shows the empty-state view and leaves any earlier
        // pages in place.
        viewModel.getTimeTab(type).autoDispose(this).subscribeProxy({
            if (it.data.isEmpty()) {
                findViewById<View>(ResourceIds.id.no_search_activity_limit).visibility =
                        View.VISIBLE
                findViewById<ImageView>(ResourceIds.id.iv_tip_no_search).setImageResource(R.drawable.ic_yue)
                findViewById<TextView>(ResourceIds.id.tv_tip_no_search).text =
                        getString(R.string.label_no_assume)
            } else {
                findViewById<View>(ResourceIds.id.no_search_activity_limit).visibility =
                        View.GONE
            }
            println("it data ${it.data.size}")
            initTab()
        },
                {
                    findViewById<View>(ResourceIds.id.no_search_activity_limit).visibility = View.VISIBLE
                    findViewById<ImageView>(ResourceIds.id.iv_tip_no_search).setImageResource(R.drawable.ic_yue)
                    findViewById<TextView>(ResourceIds.id.tv_tip_no_search).text = getString(R.string.label_no_assume)
                })
    }

    private fun initTitle() {
        if (type == 0) {
            setTitle(R.string.title_time_limit)
            titleBar.rightImageButton.setImageResource(R.drawable.ic_my_order)
            titleBar.rightImageButton.setOnClickListener {
                if (UserZone.isLogin(this)) {
                    startActivity(Intent(this, LimitActivity::class.java).putExtra("type", 1))
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
        } else {
            setTitle(R.string.title_time_mine)
        }
        titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        titleBar.centerTextView.setTextColor(Color.WHITE)
        titleBar.buttomLine.visibility = View.GONE
        titleBar.leftImageButton.setImageResource(R.drawable.ic_return_white)
    }

    private fun initTab() {
        // This reads the view model's timeTabs instead of the response passed to the subscriber.
        val list: List<TimeLimit> = viewModel.timeTabs
        tabAdapter = LimitMenuAdapter(list, type)
        findViewById<RecyclerView>(ResourceIds.id.rv_menu_activity_limit).apply {
            layoutManager = LinearLayoutManager(this@LimitActivity, LinearLayoutManager.HORIZONTAL, false)
        }.adapter = tabAdapter
        tabAdapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onClick(view: View, position: Int) {
                viewModel.checkTimeTab(position)
            }
        })

        // Drop the fragments of the previous load before rebuilding the pages
        supportFragmentManager.beginTransaction().also {

            for (f in fragments) {
                it.remove(f)
            }

        }.commitNow()
        // commitNow already runs the removal at once, and this call also flushes any other queued
        // transactions. The pager views are then cleared, so no old fragment view is left before
        // the new adapter is set.
        supportFragmentManager.executePendingTransactions()
        findViewById<ViewPager>(ResourceIds.id.vp_activity_limit).removeAllViews()
        findViewById<ViewPager>(ResourceIds.id.vp_activity_limit).removeAllViewsInLayout()
        fragments.clear()
        for (limit in viewModel.timeTabs) {
            fragments.add(LimitFragment.newInstance(limit.time, type))
        }
        adapter = LimitTabAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(ResourceIds.id.vp_activity_limit).apply {
            // Up to 15 pages on each side of the current page stay alive, so with 16 tabs or fewer
            // every fragment stays created.
            offscreenPageLimit = 15
        }.adapter = adapter
        findViewById<ViewPager>(ResourceIds.id.vp_activity_limit).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                viewModel.checkTimeTab(position)
            }
        })
        viewModel.checkPosition.observe(this, Observer {
            // The !! throws if checkPosition ever holds null.
            findViewById<RecyclerView>(ResourceIds.id.rv_menu_activity_limit).scrollToPosition(it!!)
            findViewById<ViewPager>(ResourceIds.id.vp_activity_limit).setCurrentItem(it)
            tabAdapter.notifyDataSetChanged()
        })
        // This is called last, after the click, page and checkPosition listeners exist, so any
        // position the view model publishes in response is applied to the menu and the pager.
        viewModel.checkTimeTab(-1)
    }

    @Subscribe
    fun timeChage(string: String) {
        if (string == "limit fresh") {
            getTimeTabs()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
