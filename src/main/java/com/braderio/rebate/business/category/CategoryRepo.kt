/*
 * Each method wraps one backend call in a NetworkBoundResource and returns its observable, passing
 * the arguments through unchanged. CategoryViewModel uses classify and selectSecondAllSortByPid
 * for the two category levels and secondCategorySearch for a page of goods.
 */
package com.braderio.rebate.business.category

import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import com.braderio.rebate.business.main.App
import com.braderio.rebate.entity.Category
import com.braderio.rebate.entity.Classify
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.Menu
import io.reactivex.Observable

/**
 * The goods categories: the menus, the first and second levels, and the goods of one category.
 */
class CategoryRepo {
    fun menus() = object : NetworkBoundResource<Response<List<Menu>>>() {
        override fun createCall(): Observable<Response<List<Menu>>> = App.accessor.retrofit.getGoodsCategories()
    }.asObservable

    /**
     * type picks the kind of first-level list; CategoryViewModel asks for 1 by default.
     */
    fun classify(type: Int) = object : NetworkBoundResource<Response<List<Classify>>>() {
        override fun createCall(): Observable<Response<List<Classify>>> = App.accessor.retrofit.getClassify(type)
    }.asObservable

    fun selectSecondAllSortByPid(pid: String) = object : NetworkBoundResource<Response<List<Category>>>() {
        override fun createCall(): Observable<Response<List<Category>>> = App.accessor.retrofit.getSecondCategories(pid)
    }.asObservable

    /**
     * sort may be null and is handed to the call as it is; pageNo selects the page of goods under
     * id.
     */
    fun secondCategorySearch(id: String, pageNo: Int, sort: String?) = object : NetworkBoundResource<Response<List<GoodEntity>>>() {
        override fun createCall(): Observable<Response<List<GoodEntity>>> = App.accessor.retrofit.searchSecondCategoryGoods(id, pageNo, sort)
    }.asObservable
}
