package com.braderio.rebate.business.account

import com.braderio.base.network.Response
import com.braderio.rebate.BackendRule
import com.braderio.rebate.entity.UserEntity
import com.braderio.rebate.idleUntil
import com.braderio.rebate.util.UserZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountRepoTest {
    @get:Rule val backend = BackendRule()

    private val phone = "13912345678"

    private fun <T> await(call: io.reactivex.Observable<Response<T>>): Response<T> {
        var answer: Response<T>? = null
        call.subscribe { answer = it }
        idleUntil { answer != null }
        return answer!!
    }

    @Test
    fun logsInWithTheSmsCodeAndTheNextCallCarriesTheToken() {
        val app = RuntimeEnvironment.getApplication()
        val repo = AccountRepo()
        assertEquals(1, await(repo.getMobileCaptcha(phone, 1)).code)
        val code = backend.server.store.lastCode(phone)

        val login: Response<UserEntity> = await(repo.login(phone, code, null, null))
        assertEquals(1, login.code)
        UserZone.saveUser(app, login.data.user)
        assertTrue(UserZone.isLogin(app))
        assertEquals(phone, UserZone.getPhone(app))

        val checked = await(repo.validateToken())
        assertEquals(1, checked.code)
        assertEquals(phone, checked.data.user.phone)
    }

    @Test
    fun aWrongCodeIsRefused() {
        val repo = AccountRepo()
        await(repo.getMobileCaptcha(phone, 1))
        val wrong = String.format("%06d", (backend.server.store.lastCode(phone).toInt() + 1) % 1000000)

        val login = await(repo.login(phone, wrong, null, null))
        assertEquals(0, login.code)
        assertEquals("验证码错误", login.msg)
        assertFalse(UserZone.isLogin(RuntimeEnvironment.getApplication()))
        assertEquals(0, await(repo.validateToken()).code)
    }
}
