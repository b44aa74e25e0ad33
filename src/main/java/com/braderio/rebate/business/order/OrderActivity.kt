/*
 * Shows an order screen with two OrderFragment tabs, which are created only once the stored user
 * has a tbopenId. onCreate wires the title bar and radio group, then checkAuth either builds the
 * tabs at once or runs loginTaoBao. That path logs out of AlibcLogin, shows its login, and sends
 * the session fields to SettingViewModel.bindAccount; on code 1 it saves the openId into the
 * stored user before building the tabs. switchFragment keeps one fragment shown at a time in
 * fg_content_activity_order, tracked by currentFragment. A failed login or bind closes the
 * activity, while a failed logout only shows a message.
 */
package com.braderio.rebate.business.order

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.widget.RadioGroup

import io.reactivex.functions.Consumer

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.me.CheckActivity
import com.braderio.rebate.business.settings.SettingViewModel
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity() {    // 订单类型 Tab

    // Index 0 and 1 follow the radio buttons; the list stays empty until initFragment runs.
    private val fragmentList = ArrayList<Fragment>()
    // The fragment now shown; switchFragment hides it before showing or adding the next one.
    private var currentFragment: Fragment? = null
    private lateinit var settingViewModel: SettingViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        // Scoped to this activity and used here only to bind the login account.
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        initListen()
        checkAuth()
    }

    /**
     * 用户校验
     */
    private fun checkAuth() {
        val user = UserZone.getUser(this@OrderActivity)
        // isEmpty is true for a null user as well as an empty tbopenId, so both cases go to login.
        if (TextUtils.isEmpty(user?.tbopenId))
            loginTaoBao()
        else
            initFragment()
    }

    private fun loginTaoBao() {
        // Logging out first means showLogin starts with no session; if logout fails, the activity
        // stays open with no tabs.
        AlibcLogin.getInstance().logout(this@OrderActivity, object : com.ali.auth.third.login.callback.LogoutCallback {
            override fun onSuccess() {
                AlibcLogin.getInstance().showLogin(this@OrderActivity, object : com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback {
                    override fun onSuccess() {
                        // Sends the session's nick, openId, userid and topAccessToken read from
                        // AlibcLogin after a successful login.
                        settingViewModel.bindAccount(AlibcLogin.getInstance().session.nick,
                                AlibcLogin.getInstance().session.openId,
                                AlibcLogin.getInstance().session.userid,
                                AlibcLogin.getInstance().session.topAccessToken)
                                .autoDispose(this@OrderActivity)
                                .subscribeProxy(Consumer {
                                    // Code 1 is treated as success: the stored user gets the
                                    // openId, so a later checkAuth skips login and builds the tabs
                                    // directly.
                                    if (it.code == 1) {
                                        val user = UserZone.getUser(this@OrderActivity)!!
                                        user.tbopenId = AlibcLogin.getInstance().session.openId
                                        UserZone.saveUser(this@OrderActivity, user)
                                        ToastUtils.showResource(R.string.label_bind_success)
                                        initFragment()
                                    } else {
                                        // Any other code shows the server message and closes the
                                        // screen.
                                        ToastUtils.show(it.msg)
                                        finish()
                                    }
                                }, Consumer<Throwable> {
                                    ToastUtils.showResource(R.string.net_error)
                                    finish()
                                })
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        ToastUtils.showResource(R.string.label_bind_failed)
                        finish()
                    }
                })
            }

            override fun onFailure(code: Int, msg: String?) {
                ToastUtils.showResource(R.string.label_un_bind_failed)
            }
        })

    }

    private fun initListen() {
        title_activity_order.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }
        (title_activity_order.centerCustomView as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            println(checkedId)
            // Any checked id other than rb_my_activity_order selects index 1.
            if (checkedId == R.id.rb_my_activity_order) {
                switchFragment(0)
            } else {
                switchFragment(1)
            }
        }
        tv_check_activity_order.setOnClickListener {
            startActivity(Intent(this, CheckActivity::class.java))
        }
    }

    private fun initFragment() {
        // Index 0 is built with isFan false and index 1 with true; setActivity is called before
        // either fragment is attached.
        fragmentList.add(OrderFragment.newInstance(0, false).setActivity(this))
        fragmentList.add(OrderFragment.newInstance(1, true).setActivity(this))
        switchFragment(0)
    }

    private fun switchFragment(index: Int) {
        // Ignores radio clicks that arrive before initFragment has filled the list.
        if (index >= fragmentList.size) return
        val fragment = fragmentList[index]
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            // A hidden fragment was added earlier, so it is only shown; one that is not hidden is
            // added to the container. For example, with 0 shown, picking 1 adds 1 and hides 0, and
            // picking 0 again just shows 0 and hides 1.
            if (fragment.isHidden) {
                if (currentFragment != null)
                    transaction.hide(currentFragment!!).show(fragment)
                else
                    transaction.show(fragment)
            } else if (currentFragment != null) {
                transaction.hide(currentFragment!!).add(R.id.fg_content_activity_order, fragment)
            } else {
                transaction.add(R.id.fg_content_activity_order, fragment)
            }
            // Updated before commit so the next switch hides this fragment.
            currentFragment = fragment
            transaction.commit()
        }
    }
}
