/*
 * Tests the Room DAOs for collected goods and search history on the app's singleton database.
 * onDisk runs writes on the disk executor and waits for them; valueOf observes a LiveData until
 * its first value. Tables are cleared before each test, since the database instance is shared.
 */
package com.braderio.rebate.database

import android.arch.lifecycle.LiveData
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.Flow
import com.braderio.rebate.idleUntil
import com.braderio.util.AppExecutors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = DbHelper.getInstance().appDataBase
    private val disk = AppExecutors().diskExecutor

    @Before
    fun emptyTables() = onDisk { db.clearAllTables() }

    /** Writes run on the disk executor, as Room forbids the main thread. */
    private fun onDisk(work: () -> Unit) {
        val task = FutureTask { work() }
        disk.execute(task)
        // get rethrows a failure from the work wrapped in ExecutionException, and its 5-second
        // limit keeps a stuck write from hanging the test.
        task.get(5, TimeUnit.SECONDS)
    }

    /** The next value the LiveData computes after its source changed. */
    private fun <T> valueOf(data: LiveData<T>): T? {
        // A separate flag, so a null value still counts as an answer.
        var seen = false
        var value: T? = null
        val observer = android.arch.lifecycle.Observer<T> { seen = true; value = it }
        data.observeForever(observer)
        idleUntil { seen }
        data.removeObserver(observer)
        return value
    }

    @Test
    fun collectingAGood() {
        val dao = db.detailDao()
        onDisk {
            dao.insert(Detail(dataId = "a1", title = "Old", time = 1000))
            dao.insert(Detail(dataId = "b2", title = "New", discountPrice = 19.9, couponAmount = 5, time = 2000))
        }
        // Collected goods come newest time first: 2000 before 1000.
        assertEquals(listOf("b2", "a1"), valueOf(dao.loadCollect())!!.map { it.dataId })
        val b2 = valueOf(dao.loadById("b2"))!!
        assertEquals("New", b2.title)
        assertEquals(19.9, b2.discountPrice!!, 0.0)
        assertEquals(5, b2.couponAmount)

        // Inserting the same dataId replaces the row; its time 3000 moves it to the front.
        onDisk { dao.insert(Detail(dataId = "b2", title = "Replaced", time = 3000)) }
        assertEquals(listOf("Replaced", "Old"), valueOf(dao.loadCollect())!!.map { it.title })

        onDisk { dao.delete("b2") }
        assertNull(valueOf(dao.loadById("b2")))
        val a1 = valueOf(dao.loadById("a1"))!!
        // Removal by entity as well as by id.
        onDisk { dao.delete(a1) }
        assertEquals(emptyList<Detail>(), valueOf(dao.loadCollect()))
    }

    @Test
    fun searchHistoryKeepsTheTenNewest() {
        val dao = db.flowDao()
        onDisk { dao.insert((1..12).map { Flow("#111111", "key$it", it.toLong()) }) }
        onDisk { dao.insert(Flow("#111111", "key3", 100)) }
        val shown = valueOf(dao.loadFlow())!!.map { it.name }
        // Times 1 to 12, then key3 again at 100: key3 is newest, followed by key12 down to key4,
        // ten names with key3 listed once.
        assertEquals(listOf("key3") + (12 downTo 4).map { "key$it" }, shown)

        onDisk { dao.deleteAllFlow() }
        assertEquals(emptyList<Flow>(), valueOf(dao.loadFlow()))
    }
}
