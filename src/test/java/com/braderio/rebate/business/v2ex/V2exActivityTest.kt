/*
 * Launches the hot-topics screen against the fake server and checks its first three rows, by title
 * and author, in most-replied order.
 */
package com.braderio.rebate.business.v2ex

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.braderio.rebate.BackendRule
import com.braderio.rebate.R
import com.braderio.rebate.idleUntil
import com.braderio.rebate.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class V2exActivityTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun listsTheHotTopicsMostRepliedFirstWithTitleAndAuthor() {
        val activity = launch(Intent(RuntimeEnvironment.getApplication(), V2exActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.rv_topics)
        // childCount counts rows laid out, so the list must have drawn all three.
        idleUntil { list.childCount == 3 }

        val shown = (0 until 3).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_title_item_topic).text.toString() to it.findViewById<TextView>(R.id.tv_author_item_topic).text.toString()
        }
        // Expected order: most replies first.
        assertEquals(listOf("有没有好用的降噪耳机推荐" to "audiofan", "大家双十二都买了什么？" to "shopper", "年货清单分享" to "foodie"), shown)
    }
}
