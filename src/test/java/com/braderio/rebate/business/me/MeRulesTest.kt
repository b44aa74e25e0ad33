package com.braderio.rebate.business.me

import com.braderio.base.network.Response
import com.braderio.rebate.BackendRule
import com.braderio.rebate.business.fans.FanViewModel
import com.braderio.rebate.entity.User
import com.braderio.rebate.idleUntil
import com.braderio.rebate.util.UserZone
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Signs a seeded user in as the app keeps one: a server session, the user saved in UserZone. */
fun signIn(backend: BackendRule, phone: String = "13800000001", edit: JsonObject.() -> Unit = {}): JsonObject {
    val user = backend.server.store.userByPhone(phone)
    user.edit()
    backend.server.store.issueToken(user)
    UserZone.saveUser(RuntimeEnvironment.getApplication(), Gson().fromJson(user, User::class.java))
    return user
}

fun <T> await(call: Observable<Response<T>>): Response<T> {
    var answer: Response<T>? = null
    call.subscribe { answer = it }
    idleUntil { answer != null }
    return answer!!
}

@RunWith(RobolectricTestRunner::class)
class MeRulesTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun aRefreshStartsAtPageOneAndLoadingMoreGoesOnFromPageTwo() {
        repeat(23) { n ->
            backend.server.store.users().add(JsonObject().apply { addProperty("id", "${2000 + n}"); addProperty("nick", "粉丝$n"); addProperty("referees", "1004") })
        }
        signIn(backend, "13800000004")
        val viewModel = FanViewModel()
        await(viewModel.getFans(1, true))
        await(viewModel.getFans(1, false))
        assertEquals((0 until 23).map { "粉丝$it" }, viewModel.fans.map { it.nickName })
        await(viewModel.getFans(1, true))
        assertEquals((0 until 20).map { "粉丝$it" }, viewModel.fans.map { it.nickName })
    }
}
