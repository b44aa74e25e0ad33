package com.braderio.rebate

import android.os.Looper
import com.braderio.rebate.database.DbHelper
import com.braderio.rebate.server.BackendServer
import com.braderio.util.Prefs
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in on a free port for one test and points the app's base_url setting at it. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        // The app's database is a static singleton that outlives a test: each test opens its own (in its own data folder)
        DbHelper::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        server = BackendServer.start(0)
        Prefs.putString(RuntimeEnvironment.getApplication(), "base_url", server.baseUrl())
    }

    override fun after() = server.stop()
}

/** Runs the main looper, where answers arrive from the io threads, until condition holds; fails after 15 s. */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}
