package com.braderio.rebate.business.category

import android.arch.lifecycle.ViewModel
import com.braderio.base.network.Response
import com.braderio.rebate.business.home.HomeRepo
import com.braderio.rebate.entity.Category
import com.braderio.rebate.entity.Classify
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.Menu
import com.braderio.rebate.entity.ReadMsg
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * The goods categories and the goods of one of them. Every answer is handed on, whatever its
 * code; a code of 1 also updates the lists here.
 */
class CategoryViewModel : ViewModel() {

    private val repo = CategoryRepo()
    private val homeRepo = HomeRepo()

    val goods = arrayListOf<GoodEntity>()
    val classifies = arrayListOf<Classify>()
    val categories = arrayListOf<Category>()

    fun getMenuList(): Observable<Response<List<Menu>>> = repo.menus()

    fun menus() = getMenuList()

    fun getReadMsg(): Observable<Response<ReadMsg>> = homeRepo.whetherRead()

    fun unreadMsg() = getReadMsg()

    /** The first-level categories of the given kind (1: goods). */
    fun classify(type: Int = 1) = fill(repo.classify(type), classifies, true)

    /** The second-level categories under pid. */
    fun secondSorts(pid: String) = fill(repo.selectSecondAllSortByPid(pid), categories, true)

    /** One page of the goods of a second-level (or first-level) category. */
    fun loadGoods(regularId: String, pageNo: Int, sortBy: String?, clear: Boolean) =
            fill(repo.secondCategorySearch(regularId, pageNo, sortBy), goods, clear)

    /** One page of the goods of a regular, within a category and a price range. */
    fun loadGoods(regularId: String, pageNo: Int, sortBy: String?, typeId: String, lowPrice: Float, highPrice: Float, clear: Boolean) =
            fill(homeRepo.sortApi(regularId, pageNo, sortBy, typeId, null, lowPrice, highPrice), goods, clear)

    private fun <T> fill(call: Observable<Response<List<T>>>, list: MutableList<T>, clear: Boolean): Observable<Response<List<T>>> {
        val result = PublishSubject.create<Response<List<T>>>()
        subscribeObservable(call, Consumer {
            if (it.code == 1) {
                if (clear) list.clear()
                list.addAll(it.data)
            }
            result.onNext(it)
        }, Consumer<Throwable> { result.onError(it) })
        return result
    }
}
