/*
 * Builds and keeps the home screen's list of section adapters and the goods and bullet lists they
 * display, filling them from HomeRepo calls. Each loader subscribes to a repo call, updates the
 * shared lists, notifies the adapters it affects, and then hands the response to the caller
 * through a new PublishSubject. activeDetail rebuilds the adapter list from the banner list and
 * sets aid, sort and hotQueryId, and getHot and getHotBySearch then fill goods or tipGoods.
 * Several adapters are single instances that are reused across rebuilds and share one backing
 * list, so one notify pass refreshes every view of that list.
 */
package com.braderio.rebate.business.home

import android.arch.lifecycle.ViewModel
import com.alibaba.android.vlayout.DelegateAdapter
import com.braderio.base.network.Response
import com.braderio.rebate.business.adapter.ActiveAdapter
import com.braderio.rebate.business.adapter.ActiveBannerAdapter
import com.braderio.rebate.business.adapter.ActiveCardAdapter
import com.braderio.rebate.business.adapter.ActiveCarouselAdapter
import com.braderio.rebate.business.adapter.ActiveGridAdapter
import com.braderio.rebate.business.adapter.ActiveHeaderAdapter
import com.braderio.rebate.business.adapter.ActiveListAdapter
import com.braderio.rebate.business.adapter.ActiveRankAdapter
import com.braderio.rebate.business.adapter.ActiveSingleAdapter
import com.braderio.rebate.business.adapter.ActiveSlideAdapter
import com.braderio.rebate.business.adapter.ActiveSpecialAdapter
import com.braderio.rebate.business.adapter.ActiveStripAdapter
import com.braderio.rebate.business.adapter.ActiveTileAdapter
import com.braderio.rebate.business.adapter.BgImageAdapter
import com.braderio.rebate.business.adapter.BulletScreenAdapter
import com.braderio.rebate.business.adapter.GoodHorizontalAdapter
import com.braderio.rebate.business.adapter.GoodHorizontalBgAdapter
import com.braderio.rebate.business.adapter.HomeGoodAdapter
import com.braderio.rebate.business.adapter.HomeGoodsAdapter
import com.braderio.rebate.business.adapter.StickySortAdapter
import com.braderio.rebate.business.adapter.TabMenuAdapter
import com.braderio.rebate.business.adapter.TitleAdapter
import com.braderio.rebate.business.adapter.TodayAdapter
import com.braderio.rebate.business.adapter.TopAdapter
import com.braderio.rebate.business.adapter.TopBgAdapter
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Bullet
import com.braderio.rebate.entity.Filter
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.HomeTab
import com.braderio.rebate.entity.TabMenu
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class HomeViewModel : ViewModel() {
    private val repo = HomeRepo()
    var tabMenus: ArrayList<TabMenu> = arrayListOf()
    /**
     * Stamped onto the type of each loaded GoodEntity by getHot and getHotBySearch; no code in
     * this class assigns it after its declaration.
     */
    private var itemType = Filter.STATUS_ONE_ITEM
    /**
     * Ordered section adapters for the page; activeDetail clears and refills it in banner order,
     * and changeDir swaps entries at the same positions.
     */
    val adapters: ArrayList<DelegateAdapter.Adapter<*>> = arrayListOf()
    /**
     * regularId of the last type 9, 11, 12, 15 or 20 banner handled by activeDetail, or the id a
     * carousel reports later.
     */
    var aid = ""
    /**
     * Passed as the query id to every sortApi call here; nothing in this class assigns it.
     */
    var queryId = ""
    /**
     * Set from a type 8 banner's regularId; getHot and getHotBySearch do not read this field,
     * because getHot passes an empty string and getHotBySearch uses its own sort argument.
     */
    var sort = ""
    /**
     * Set from a type 12 banner's aid and not read anywhere in this class.
     */
    var hotQueryId=""
    /**
     * Stays null until a type 16 banner creates it; limitBullet then only emits without filling
     * any adapter.
     */
    private var bulletScreenAdapter: BulletScreenAdapter? = null
    /**
     * Both are created by a type 20 banner over tipGoods; until then the ?. notifies in
     * getHotBySearch do nothing.
     */
    private var topBgAdapter: TopBgAdapter? = null
    private var bgImageAdapter: BgImageAdapter? = null

    /**
     * Backs homeGoodAdapter; getHot fills it and a type 8 banner empties it.
     */
    private var goods: ArrayList<GoodEntity> = arrayListOf()
    /**
     * Shared by goodGridAdapter, goodHorizontalAdapter and goodHorizontalBgAdapter, and by
     * topBgAdapter and bgImageAdapter once they exist; getHotBySearch fills it, and changeDir does
     * nothing while it is empty.
     */
    private var tipGoods: ArrayList<GoodEntity> = arrayListOf()
    var bullets: ArrayList<Bullet> = arrayListOf()
    /**
     * Returns the same list instance as the property, not a copy.
     */
    fun bullets() = bullets
    private val homeGoodAdapter = HomeGoodsAdapter(goods)
    /**
     * Single instances that banner types 9, 11, 12 and 15 add, so every rebuild reuses the same
     * objects and whatever state they hold.
     */
    val timeLimitAdapter = TopAdapter()
    private val todayAdapter = TodayAdapter()
    private val goodGridAdapter = HomeGoodAdapter(tipGoods)
    private val goodHorizontalAdapter = GoodHorizontalAdapter(tipGoods)
    private val goodHorizontalBgAdapter = GoodHorizontalBgAdapter(tipGoods)
    val stickSortAdapter = StickySortAdapter()
    /**
     * Emits only responses with code 1 and drops other codes; unlike the other loaders, no error
     * consumer is passed to subscribeObservable here.
     */
    fun deviceInformation(): Observable<Response<String>> {
       // The subject is returned after the request starts, and a PublishSubject passes on only the
       // items sent after the caller subscribes.
       val subject= PublishSubject.create<Response<String>>()
        repo.deviceInformation().subscribeObservable(Consumer {
            if (it.code==1){
                subject.onNext(it)
            }
        })
        return subject

    }

    /**
     * Loads a page into tipGoods. Example: page 1 with clear true and 20 items replaces tipGoods
     * with those 20, and page 2 with clear false and 20 more leaves 40.
     */
    fun getHotBySearch(id: String, pageNo: Int, typeId: String, sort: String?, clear: Boolean):Observable<Response<List<GoodEntity>>> {
        val subject= PublishSubject.create<Response<List<GoodEntity>>>()
        // The queryId field is sent, not an argument. A response with a code other than 1 is
        // neither stored nor emitted, while a thrown error reaches the caller through onError.
        repo.sortApi(id, pageNo, queryId, typeId, sort, null, null)
                .subscribeObservable(Consumer {
                    // An empty page leaves tipGoods untouched even when clear is true, so the old
                    // items stay.
                    if (it.code == 1 && it.data.isNotEmpty()) {
                        if (clear) {
                            tipGoods.clear()
                        }
                        // Each item is stamped before it is added, so every item of this page
                        // carries itemType.
                        it.data.forEach {
                            it.type = itemType
                        }

                        tipGoods.addAll(it.data)
                        // All five adapters read tipGoods, so each one is notified whatever layout
                        // is on screen.
                        goodHorizontalAdapter.notifyDataSetChanged()
                        goodGridAdapter.notifyDataSetChanged()
                        goodHorizontalBgAdapter.notifyDataSetChanged()
                        topBgAdapter?.notifyDataSetChanged()
                        bgImageAdapter?.notifyDataSetChanged()
                        subject.onNext(it)

                    }
                    // An empty page is the end of the list: the caller hears of it, to stop loading.
                    if (it.code == 1 && it.data.isEmpty()) subject.onNext(it)
                }, Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    /**
     * Replaces the bullets field with the fetched list; an empty result or a code other than 1
     * keeps the old bullets and emits nothing.
     */
    fun bulletScreenList(type: Int):Observable<Response<List<Bullet>>> {
        val subject= PublishSubject.create<Response<List<Bullet>>>()
        repo.bulletScreenList(type).subscribeObservable(Consumer {
            if (it.code == 1 && it.data.isNotEmpty()) {
                bullets.clear()
                bullets.addAll(it.data)
                subject.onNext(it)

            }
        }, Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    /**
     * Fills the bullet screen adapter's own list rather than the bullets field; activeDetail calls
     * it with type 2 after a type 16 banner creates that adapter. The response is still emitted
     * when no adapter exists.
     */
    fun limitBullet(type: Int):Observable<Response<List<Bullet>>> {
        val subject= PublishSubject.create<Response<List<Bullet>>>()
        repo.bulletScreenList(type).subscribeObservable(Consumer {
            if (it.code == 1 && it.data.isNotEmpty()) {
                bulletScreenAdapter?.let { adapter ->
                    adapter.bullets.clear()
                    adapter.bullets.addAll(it.data)
                    adapter.notifyDataSetChanged()
                }
                subject.onNext(it)
            }
        }, Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    /**
     * Forwards every response unchanged, whatever its code, and keeps no state; activeTopDraw,
     * xiaomiRegulation, firstLoginAd and needInviteLogin follow the same pattern.
     */
    fun topAds(type: Int): Observable<Response<ActiveDetail>> {
        val subject = PublishSubject.create<Response<ActiveDetail>>()
        repo.topAds(type)
                .subscribeObservable(Consumer { subject.onNext(it) },
                        Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    fun activeTopDraw(): Observable<Response<ActiveDetail>> {
        val subject = PublishSubject.create<Response<ActiveDetail>>()
        repo.activeTopDraw()
                .subscribeObservable(Consumer { subject.onNext(it) },
                        Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    /**
     * Loads a page into goods for homeGoodAdapter with an empty sort. Unlike getHotBySearch, an
     * empty page emits nothing, so the caller gets no end-of-list response from here.
     */
    fun getHot(id: String, pageNo: Int, typeId: String, clear: Boolean): Observable<Response<List<GoodEntity>>> {
        val subject = PublishSubject.create<Response<List<GoodEntity>>>()
        repo.sortApi(id, pageNo, queryId, typeId, "", null, null)
                .subscribeObservable(Consumer { it ->
                    if (it.code == 1 && it.data.isNotEmpty()) {
                        if (clear) {
                            goods.clear()
                        }
                        it.data.forEach {
                            it.type = itemType
                        }
                        goods.addAll(it.data)
                        homeGoodAdapter.notifyDataSetChanged()
                        subject.onNext(it)
                    }
                }, Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    fun xiaomiRegulation(): Observable<Response<ArrayList<HomeTab>>> {
        val subject = PublishSubject.create<Response<ArrayList<HomeTab>>>()
        repo.xiaomiRegulation()
                .subscribeObservable(Consumer { subject.onNext(it) }
                        , Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    fun firstLoginAd(): Observable<Response<FirstLogin>> {
        val subject = PublishSubject.create<Response<FirstLogin>>()
        repo.firstLoginAd()
                .subscribeObservable(Consumer { subject.onNext(it) },
                        Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    fun needInviteLogin(): Observable<Response<Boolean>> {
        val subject = PublishSubject.create<Response<Boolean>>()
        repo.needInviteLogin()
                .subscribeObservable(Consumer { subject.onNext(it) },
                        Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    /**
     * Rebuilds tabMenus and adapters from the banner list for c_id, appending adapters in banner
     * order; one banner can add up to four adapters, and unlisted types such as 13 add none. The
     * response is emitted once on every code: after the rebuild on code 1, and otherwise with the
     * lists left as they were.
     */
    fun activeDetail(c_id: String): Observable<Response<List<TabMenu>>> {
        val subject = PublishSubject.create<Response<List<TabMenu>>>()
        repo.activeDetail(c_id).subscribeObservable(Consumer {
            if (it.code == 1) {
                // Both lists are cleared before refilling, so the tab entries and the section
                // adapters describe the same response.
                tabMenus.clear()
                adapters.clear()
                tabMenus.addAll(it.data)

                // return@forEach skips only the current banner, so later banners are still built.
                it.data.forEach {
                    // each banner type adds its own adapters
                    when (it.bannerType) {
                        // Types 1, 2, 3, 5, 6, 7 and 10 copy activeDetail into a new ArrayList, so
                        // each adapter gets its own list holding the same items.
                        1 -> {
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val bannerAdapter = ActiveBannerAdapter(arrayList)
                            adapters.add(bannerAdapter)
                        }
                        2 -> {
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val tileAdapter = ActiveTileAdapter(arrayList)
                            adapters.add(tileAdapter)
                        }
                        3 -> {
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val stripAdapter = ActiveStripAdapter(arrayList)
                            adapters.add(stripAdapter)
                        }
                        4 -> {
                            // Uses the same adapter class as type 3, but an empty detail list adds
                            // no section.
                            if (it.activeDetail.isEmpty()) {
                                return@forEach
                            }
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val adapter = ActiveStripAdapter(arrayList)
                            adapters.add(adapter)
                        }
                        5 -> {
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val activeAdapter = ActiveAdapter(arrayList)
                            adapters.add(activeAdapter)
                        }
                        6 -> {
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val activeAdapter = ActiveSlideAdapter(arrayList)
                            adapters.add(activeAdapter)
                        }
                        // Adds a title row named after the banner, directly followed by the list.
                        7 -> {
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val titleAdapter = TitleAdapter()
                            titleAdapter.setTitle(it.bannerName)
                            val listAdapter = ActiveListAdapter(arrayList)
                            adapters.add(titleAdapter)
                            adapters.add(listAdapter)
                        }
                        8 -> {
                            // Empties goods, so the reused homeGoodAdapter shows nothing until
                            // getHot fills goods again.
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                goods.clear()
                                val specialAdapter = ActiveSpecialAdapter(it.activeDetail[0])
                                sort = it.activeDetail[0].regularId
                                adapters.add(specialAdapter)
                                adapters.add(homeGoodAdapter)
                            }
                        }
                        9 -> {
                            // targetWay 2 picks the grid, and any other value picks the horizontal
                            // row; both read tipGoods.
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                todayAdapter.setTitle(it.bannerName)
                                adapters.add(timeLimitAdapter)
                                adapters.add(todayAdapter)
                                if (it.activeDetail[0].targetWay == 2) {
                                    adapters.add(goodGridAdapter)
                                } else {
                                    adapters.add(goodHorizontalAdapter)
                                }
                                aid = it.activeDetail[0].regularId
                            }
                        }
                        10 -> {
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val rankAdapter = ActiveRankAdapter(arrayList)
                            adapters.add(rankAdapter)
                        }
                        11 -> {
                            // The sort bar stores targetWay. Way 3 adds the background row and
                            // calls isHideDir(true), way 2 adds the grid, and any other value adds
                            // the horizontal row. Example: targetWay 3 adds timeLimitAdapter,
                            // stickSortAdapter and goodHorizontalBgAdapter.
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                adapters.add(timeLimitAdapter)
                                adapters.add(stickSortAdapter)
                                val dir = it.activeDetail[0].targetWay
                                stickSortAdapter.setDir(dir)
                                stickSortAdapter.isHideDir(false)
                                when (dir) {
                                    2 -> {
                                        adapters.add(goodGridAdapter)
                                    }
                                    3 -> {
                                        adapters.add(goodHorizontalBgAdapter)
                                        stickSortAdapter.isHideDir(true)
                                    }
                                    else -> {
                                        adapters.add(goodHorizontalAdapter)
                                    }
                                }
                                aid = it.activeDetail[0].regularId
                            }
                        }
                        12 -> {
                            // Adds the same sections as type 9 and also stores the first detail's
                            // aid in hotQueryId.
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                todayAdapter.setTitle(it.bannerName)
                                adapters.add(timeLimitAdapter)
                                adapters.add(todayAdapter)
                                if (it.activeDetail[0].targetWay == 2) {
                                    adapters.add(goodGridAdapter)
                                } else {
                                    adapters.add(goodHorizontalAdapter)
                                }
                                aid = it.activeDetail[0].regularId
                                hotQueryId=it.activeDetail[0].aid
                            }
                        }
                        14 -> {
                            // An empty detail list adds no grid section.
                            if (it.activeDetail.isEmpty()) {
                                return@forEach
                            }
                            val arrayList = arrayListOf<ActiveDetail>()
                            arrayList.addAll(it.activeDetail)
                            val activeAdapter = ActiveGridAdapter(arrayList)
                            adapters.add(activeAdapter)
                        }
                        15 -> {
                            // Needs at least two entries, so a carousel with one entry adds
                            // nothing.
                            if (it.activeDetail != null && it.activeDetail.size > 1) {
                                val carouselAdapter = ActiveCarouselAdapter(it.activeDetail)
                                adapters.add(carouselAdapter)
                                adapters.add(timeLimitAdapter)
                                adapters.add(goodGridAdapter)
                                aid = it.activeDetail[0].regularId
                                // A new aid from the carousel reloads page 1 of tipGoods with
                                // clear true. The returned subject is not subscribed, so only the
                                // list update and the notifies take effect.
                                carouselAdapter.setOnAidChange{
                                        aid = it
                                    getHotBySearch(aid, 1, "", "",true)
                                }
                            }
                        }
                        16 -> {
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                // Each type 16 banner replaces the field with a new adapter, and
                                // limitBullet(2) fills it once the response arrives.
                                bulletScreenAdapter = BulletScreenAdapter(it.activeDetail[0])
                                adapters.add(bulletScreenAdapter!!)
                                limitBullet(2)
                            }
                        }
                        17 -> {
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                val single = ActiveSingleAdapter(it.activeDetail[0])
                                adapters.add(single)
                            }
                        }
                        18 -> {
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                val card = ActiveCardAdapter(it.activeDetail[0])
                                adapters.add(card)
                            }
                        }
                        19 -> {
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                // Gets the whole TabMenu, not only its details.
                                val tabAdapter = TabMenuAdapter(it)
                                adapters.add(tabAdapter)
                            }
                        }

                        20 -> {
                            if (it.activeDetail.isEmpty()) return@forEach
                            val way = it.activeDetail[0].targetWay
                            // Both adapters are built over tipGoods with the same background
                            // image, but only the one that targetWay picks is added: 1 adds
                            // bgImageAdapter and 2 adds topBgAdapter. Other values add neither and
                            // still set aid. Keeping both in fields lets getHotBySearch notify
                            // them.
                            topBgAdapter = TopBgAdapter(tipGoods)
                            bgImageAdapter = BgImageAdapter(tipGoods)
                            topBgAdapter?.setBgImage(it.activeDetail[0].bgImg)
                            bgImageAdapter?.setBgImage(it.activeDetail[0].bgImg)
                            when (way) {
                                1 -> {
                                    adapters.add(bgImageAdapter!!)
                                }
                                2 -> {
                                    adapters.add(topBgAdapter!!)
                                }
                            }
                            aid = it.activeDetail[0].regularId
                        }
                        21 -> {
                            if (it.activeDetail != null && it.activeDetail.isNotEmpty()) {
                                val header = ActiveHeaderAdapter(it.activeDetail[0])
                                adapters.add(header)
                            }
                        }
                        else -> return@forEach
                    }
                }
                // Emitted after the whole list is rebuilt, so the caller receives it with the new
                // adapters already in place.
                subject.onNext(it)
            } else if (it.code == 200) {
                // A code 200 response is logged. The previous adapters and tabs stay as they
                // were.
                println("activeDetail error" + it.msg)
            }
            // Any other answer is handed on too, so the caller can stop its refresh.
            if (it.code != 1) subject.onNext(it)
        }, Consumer<Throwable> { subject.onError(it) })
        return subject
    }

    /**
     * This swaps the goods row between the two layouts at the same position. HomeGoodAdapter
     * becomes goodHorizontalAdapter, and GoodHorizontalAdapter becomes goodGridAdapter. Both read
     * tipGoods, so the data stays the same.
     */
    fun changeDir() {
        // index comes from the snapshot, and each swap removes one entry and inserts one, so the
        // list keeps its size and the index still points at the same slot. Example: with [title,
        // timeLimit, today, goodGrid], goodGrid is removed and goodHorizontal is inserted at 3.
        adapters.toList().forEachIndexed { index, adapter ->
            println("adapters size" + adapters.size)
            // With no goods loaded, the method returns at the first adapter and nothing is
            // swapped; an empty adapters list also leaves everything as it is.
            if (tipGoods.size == 0) {
                return
            }
            // The pass runs over a copy, so swapping in the list itself is safe; an adapter swapped
            // in here is not swapped back by the check below in the same pass.
            if (adapter is HomeGoodAdapter) {
                adapters.remove(adapter)
                adapters.add(index, goodHorizontalAdapter)
            }
            if (adapter is GoodHorizontalAdapter) {
                adapters.remove(adapter)
                adapters.add(index, goodGridAdapter)
            }
        }
    }
}
