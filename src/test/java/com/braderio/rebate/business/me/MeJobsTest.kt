package com.braderio.rebate.business.me

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.draw.DrawActivity
import com.braderio.rebate.business.draw.DrawDetailActivity
import com.braderio.rebate.business.widget.DrawDialog
import com.braderio.rebate.follow
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeJobsTest {
    @get:Rule val backend = BackendRule()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aWithdrawalWithTheSmsCodeLowersTheBalanceAndShowsInTheHistory() {
        val phone = signIn(backend) { addProperty("alipay", "xiaohong@pay.example") }.get("phone").asString
        val draw = launch(Intent(app, DrawActivity::class.java)) as DrawActivity
        val balance = draw.findViewById<TextView>(R.id.tv_balance_activity_draw)
        idleUntil { balance.text == "¥128.50" }
        assertEquals("提现到支付宝：xiaohong@pay.example", draw.findViewById<TextView>(R.id.tv_alipay_activity_draw).text.toString())

        val money = draw.findViewById<TextView>(R.id.tv_money_activity_draw)
        money.performClick()
        idleUntil { draw.supportFragmentManager.fragments.any { it is DrawDialog } }
        val dialog = draw.supportFragmentManager.fragments.filterIsInstance<DrawDialog>().single()
        val amounts = dialog.view!!.findViewById<RecyclerView>(R.id.rv_view_draw)
        assertEquals(listOf(true, true, true, true, false), (0..4).map { amounts.row(it).findViewById<TextView>(R.id.tv_money_item_draw_tip).isEnabled })
        amounts.row(4).performClick()
        assertEquals(app.getString(R.string.label_choose_money), money.text.toString())
        amounts.row(1).performClick()
        assertEquals("¥20", money.text.toString())

        draw.findViewById<Button>(R.id.btn_send_code_activity_draw).performClick()
        idleUntil { backend.server.store.lastCode(phone) != null }
        draw.findViewById<EditText>(R.id.et_code_activity_draw).setText(backend.server.store.lastCode(phone))
        draw.findViewById<Button>(R.id.btn_draw_activity_draw).performClick()
        idleUntil { balance.text == "¥108.50" }
        assertEquals(app.getString(R.string.label_draw_success), ShadowToast.getTextOfLatestToast())

        draw.findViewById<TextView>(R.id.tv_detail_activity_draw).performClick()
        val history = follow<DrawDetailActivity>(draw).findViewById<RecyclerView>(R.id.rv_activity_draw_detail)
        idleUntil { history.adapter!!.itemCount == 2 }
        assertEquals(listOf("¥20.00", "审核中"), history.rows(R.id.tv_money_item_draw, R.id.tv_status_item_draw)[0])
    }
}
