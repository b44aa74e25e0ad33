/*
 * Calls SearchViewModel directly, with no screen, against the fake server of BackendRule. await
 * subscribes to one call, idles until its response arrives and returns it, so each assertion reads
 * the view model's lists after the matching call is done.
 */
package com.braderio.rebate.business.search

import com.braderio.base.network.Response
import com.braderio.rebate.BackendRule
import com.braderio.rebate.idleUntil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {
    @get:Rule val backend = BackendRule()

    private val viewModel = SearchViewModel()

    /**
     * The first emitted response is kept; the returned value is that response, while the view
     * model's own lists are what the tests check.
     */
    private fun <T> await(call: Observable<Response<T>>): Response<T> {
        var answer: Response<T>? = null
        call.subscribe { answer = it }
        idleUntil { answer != null }
        return answer!!
    }

    @Test
    fun hotKeywordsAreTheMostSearchedAndSuggestionsHoldTheText() {
        await(viewModel.selectHotKeyWordList(null))
        assertEquals(10, viewModel.keys.size)
        assertTrue(viewModel.keys.none { it.searchName == "牛肉干" })
        // Eight searches make the word searched often enough to enter the hot list, in its tenth
        // place.
        repeat(8) { await(viewModel.search("牛肉干", 1, null, null, true)) }
        await(viewModel.selectHotKeyWordList(null))
        assertEquals(listOf("连衣裙", "牛肉干"), listOf(viewModel.keys[0].searchName, viewModel.keys[9].searchName))

        await(viewModel.keyWordSearch("连衣"))
        assertEquals(listOf("连衣裙", "新款连衣裙", "经典连衣裙"), viewModel.keyWords)
        // An empty prefix leaves no suggestions.
        await(viewModel.keyWordSearch(""))
        assertTrue(viewModel.keyWords.isEmpty())
    }

    @Test
    fun recommendedGoodsPageOnFromTheFirstPageWithoutRepeats() {
        await(viewModel.hotSearch(true))
        // true restarts from page 1 and false appends the next page; two pages give 40 distinct
        // ids, and a restart cuts back to 20.
        await(viewModel.hotSearch(false))
        assertEquals(40, viewModel.hotGoods.map { it.dataId }.distinct().size)
        await(viewModel.hotSearch(true))
        assertEquals(20, viewModel.hotGoods.size)
        // The coupon count answered here, "31", is the number the coupon tab shows in its header.
        assertEquals("31", await(viewModel.juanSum()).data)
    }
}
