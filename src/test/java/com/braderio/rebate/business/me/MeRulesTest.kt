/*
 * Checks the Me rules that sit below the screens: paging of fans, masked money without a Taobao
 * binding, the binding and Alipay steps before a withdrawal, the Taobao sign-in when orders open
 * unbound, and the server's refusals of a withdrawal. It also holds helpers the other tests
 * import: signIn puts a seeded user into the fake backend's session and into UserZone, await turns
 * a request observable into its first response, and row and rows read laid-out list items. Tests
 * that call view models directly need only signIn; screen tests start the app after it.
 */
package com.braderio.rebate.business.me

import com.braderio.base.network.Response
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.business.account.click
import com.braderio.rebate.business.account.text
import com.braderio.rebate.business.settings.BindAliActivity
import com.braderio.rebate.business.account.toast
import com.braderio.rebate.business.order.OrderActivity
import com.braderio.rebate.business.order.OrderFragment
import com.braderio.rebate.follow
import com.braderio.rebate.launch
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import android.content.Intent
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import com.braderio.rebate.business.draw.DrawViewModel
import com.braderio.rebate.business.fans.FanViewModel
import com.braderio.rebate.entity.User
import com.braderio.rebate.idleUntil
import com.braderio.rebate.util.UserZone
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Signs a seeded user in as the app keeps one: a server session, the user saved in UserZone. */
fun signIn(backend: BackendRule, phone: String = "13800000001", edit: JsonObject.() -> Unit = {}): JsonObject {
    val user = backend.server.store.userByPhone(phone)
    // The edit runs before the token is issued and before the user is saved locally, so both the
    // server and UserZone hold the edited fields.
    user.edit()
    backend.server.store.issueToken(user)
    UserZone.saveUser(RuntimeEnvironment.getApplication(), Gson().fromJson(user, User::class.java))
    return user
}

fun <T> await(call: Observable<Response<T>>): Response<T> {
    var answer: Response<T>? = null
    // subscribe stores each emitted response, and the wait ends as soon as the first one has
    // arrived.
    call.subscribe { answer = it }
    idleUntil { answer != null }
    return answer!!
}

/** Row i of a list, once laid out. */
fun RecyclerView.row(i: Int): View {
    // Idling the main looper for 20 ms lets pending layout run; findViewHolderForAdapterPosition
    // gives null for rows not laid out, so callers scroll to far rows first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The rows a list shows, each as the texts of the given views (a hidden view as ""). */
fun RecyclerView.rows(vararg ids: Int): List<List<String>> = (0 until adapter!!.itemCount).map { i ->
    ids.map { id -> row(i).findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" } }
}

@RunWith(RobolectricTestRunner::class)
class MeRulesTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun aRefreshStartsAtPageOneAndLoadingMoreGoesOnFromPageTwo() {
        // 23 users referred by 1004 span a full page of 20 and a second page of 3.
        repeat(23) { n ->
            backend.server.store.users().add(JsonObject().apply { addProperty("id", "${2000 + n}"); addProperty("nick", "粉丝$n"); addProperty("referees", "1004") })
        }
        signIn(backend, "13800000004")
        val viewModel = FanViewModel()
        // A refresh followed by a load-more gathers all 23; the second refresh starts again at
        // page one and replaces the list with its 20.
        await(viewModel.getFans(1, true))
        await(viewModel.getFans(1, false))
        assertEquals((0 until 23).map { "粉丝$it" }, viewModel.fans.map { it.nickName })
        await(viewModel.getFans(1, true))
        assertEquals((0 until 20).map { "粉丝$it" }, viewModel.fans.map { it.nickName })
    }

    @Test
    fun withoutTaobaoTheMoneyIsMaskedAndDrawingAsksForTheBindingThenForAlipay() {
        val main = meTab(backend)
        // Without tbopenId the balance shows the masked text and the estimate is hidden;
        // confirming the binding prompt shows the real ¥128.50, and the next tap, with no Alipay
        // account, opens BindAliActivity.
        assertEquals("¥ ∗∗∗∗∗", main.text(R.id.tv_balance_fragment_me))
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.tv_estimated_fragment_me).visibility)
        main.click(R.id.btn_draw_fragment_me)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_view_prompt).performClick()
        idleUntil { main.text(R.id.tv_balance_fragment_me) == "¥128.50" }
        main.click(R.id.btn_draw_fragment_me)
        follow<BindAliActivity>(main)
    }

    @Test
    fun ordersOpenedUnboundSignInToTaobaoFirstAndCloseWhenItFails() {
        signIn(backend)
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderActivity::class.java)
        // signInError makes the Taobao login fail; it is cleared in finally so the second launch,
        // and later tests, sign in normally even if an assertion throws.
        AlibcLogin.signInError = "取消"
        try {
            // A failed sign-in finishes the orders screen at once and toasts the bind failure.
            assertTrue(launch(intent).isFinishing)
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_bind_failed), toast())
        } finally {
            AlibcLogin.signInError = null
        }
        val order = launch(intent) as OrderActivity
        idleUntil { order.supportFragmentManager.fragments.any { it is OrderFragment } }
        // The successful second try saved openid-tester as the user's Taobao open id.
        assertEquals("openid-tester", UserZone.getUserTbOpenId(order))
    }

    @Test
    fun aWithdrawalOverTheBalanceOrWithAWrongCodeIsRefused() {
        val phone = signIn(backend) { addProperty("alipay", "xiaohong@pay.example") }.get("phone").asString
        val viewModel = DrawViewModel()
        await(viewModel.getMobileCaptcha(phone, 3))
        val code = backend.server.store.lastCode(phone)

        // 200 exceeds the 128.50 balance, so it is refused as 余额不足 even with the right code.
        assertEquals("余额不足", await(viewModel.draw(code, 200, 1, "")).msg)
        // The wrong code is whichever of 000000 and 000001 differs from the issued one, so it can
        // never match by chance.
        assertEquals("验证码错误", await(viewModel.draw(if (code == "000000") "000001" else "000000", 20, 1, "")).msg)
        // Neither refused withdrawal lowered the balance, and the last amount card stays disabled.
        val page = await(viewModel.toWithdrawPage()).data
        assertEquals("128.50", page.userAmount)
        assertEquals(listOf(true, true, true, true, false), page.cards.map { it.enable })
    }
}
