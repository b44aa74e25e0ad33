/*
 * On creation the page loads the tips and the withdraw details. The details are kept in detail and
 * fill the balance and the Alipay line. A withdrawal needs, in this order, an amount chosen from
 * detail's cards and a typed SMS code. Only an answer with code 1 resets the form and reloads the
 * page so the new balance shows; any other answer shows its message.
 */
package com.braderio.rebate.business.draw

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.DrawDialog
import com.braderio.rebate.entity.DrawDetail
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import kotlinx.android.synthetic.main.activity_draw.*

/**
 * The withdraw page: the balance and the Alipay account it goes to; an amount is picked in
 * DrawDialog (those beyond the balance can't be), and the withdrawal is sent with the SMS code
 * sent to the user's phone. The history is DrawDetailActivity.
 */
class DrawActivity : TitleBarActivity() {

    private lateinit var viewModel: DrawViewModel
    // Null until loadPage succeeds; chooseMoney does nothing while it is null.
    private var detail: DrawDetail? = null
    /** The amount picked, in yuan; 0 until one is. */
    private var money = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw)
        setTitle(R.string.label_draw)
        viewModel = ViewModelProviders.of(this).get(DrawViewModel::class.java)
        tv_detail_activity_draw.setOnClickListener { startActivity(Intent(this, DrawDetailActivity::class.java)) }
        tv_money_activity_draw.setOnClickListener { chooseMoney() }
        btn_send_code_activity_draw.setOnClickListener {
            // The code goes to the phone stored for the user. The success toast shows for any
            // answer, whatever its code.
            viewModel.getMobileCaptcha(UserZone.getPhone(this), 3).autoDispose(this)
                    .subscribeProxy({ ToastUtils.showResource(R.string.label_code_sent) }, { ToastUtils.showResource(R.string.net_error) })
        }
        btn_draw_activity_draw.setOnClickListener { draw() }
        // A failure here is ignored, and the tips keep their layout text.
        viewModel.cashAd().autoDispose(this).subscribeProxy({ tv_tips_activity_draw.text = it.data.tips }, { })
        loadPage()
    }

    private fun loadPage() {
        viewModel.toWithdrawPage().autoDispose(this).subscribeProxy({
            detail = it.data
            tv_balance_activity_draw.text = String.format(getString(R.string.label_price), it.data.userAmount)
            tv_alipay_activity_draw.text = String.format(getString(R.string.label_alipay), it.data.alipay)
        }, { ToastUtils.showResource(R.string.net_error) })
    }

    private fun chooseMoney() {
        val cards = detail?.cards ?: return
        // Clearing every mark first makes the dialog open with no card checked, even after an
        // earlier pick.
        cards.forEach { it.isCheck = false }
        DrawDialog.newInstance().setData(cards).setListen { card, _ ->
            money = card.money!!.toFloat().toInt()
            tv_money_activity_draw.text = String.format(getString(R.string.label_draw_money), card.money)
            tv_money_activity_draw.isSelected = true
        }.show(supportFragmentManager, "")
    }

    private fun draw() {
        val code = et_code_activity_draw.text.toString()
        // The amount is checked before the code, so with neither set only the choose-amount toast
        // shows.
        if (money == 0) {
            ToastUtils.showResource(R.string.label_draw_choose)
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showResource(R.string.label_code_hint)
            return
        }
        viewModel.draw(code, money, 1, "").autoDispose(this).subscribeProxy({
            if (it.code == 1) {
                ToastUtils.showResource(R.string.label_draw_success)
                // Clearing money makes draw refuse a second send until a new amount is picked.
                money = 0
                et_code_activity_draw.text = null
                tv_money_activity_draw.setText(R.string.label_choose_money)
                tv_money_activity_draw.isSelected = false
                loadPage()
            } else {
                ToastUtils.show(it.msg)
            }
        }, { ToastUtils.showResource(R.string.net_error) })
    }
}
