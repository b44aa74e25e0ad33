/*
 * Backs the Me tab: it keeps the two menu lists and the invite image URLs, and turns each MeRepo
 * request into an Observable. Every request method creates a PublishSubject, starts the repo call
 * through subscribeObservable, and returns the subject. Success handlers pass the response on as
 * onNext, and failures arrive as onError. Most methods pass on only responses whose code is 1, and
 * some of those also toast the server message otherwise. Feedback, whetherRead and
 * getWechatService pass on every response. The invite methods store their URLs in bannerImg and
 * bannerBg before emitting, so observers read the new values.
 */
package com.braderio.rebate.business.me

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import android.arch.lifecycle.ViewModel
import com.braderio.base.ToastUtils
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.entity.AppLog
import com.braderio.rebate.entity.CardList
import com.braderio.rebate.entity.CenterEntity
import com.braderio.rebate.entity.CenterMoney
import com.braderio.rebate.entity.MyWeChat
import com.braderio.rebate.entity.Profit
import com.braderio.rebate.entity.ReadMsg
import com.braderio.rebate.entity.ShareBgImg
import com.braderio.rebate.entity.ShareImg
import com.braderio.rebate.util.subscribeObservable

class MeViewModel : ViewModel() {

    /**
     * Exposed as a plain field for Java callers, and stays empty until buildOrderMenu or
     * getOrderMenu fills it.
     */
    @JvmField var orderMenu = arrayListOf<CenterEntity>()

    private var otherMenu = arrayListOf<CenterEntity>()

    /**
     * One repository per view model, and every request method below goes through it.
     */
    private val repo = MeRepo()
    /**
     * Holds the URLs from the last successful getInviteCodeImg response; each success replaces the
     * whole contents.
     */
    val bannerImg = ArrayList<String>()
    /**
     * Set only by a successful inviteWelfareImg response.
     */
    var bannerBg = ""

    /**
     * Returns the list as it stands without filling it, so it is empty until a menu build has run.
     */
    fun getOrderMenus(): ArrayList<CenterEntity> {
        return orderMenu
    }

    // Appends the entries to the list on every call
    fun getOrderMenu(): ArrayList<CenterEntity> {
        orderMenu.add(CenterEntity(R.drawable.ic_profit, CenterEntity.PROFIT, R.string.tab_profit))
        orderMenu.add(CenterEntity(R.drawable.ic_order, CenterEntity.ORDER, R.string.tab_order))
        orderMenu.add(CenterEntity(R.drawable.ic_fan, CenterEntity.FAN, R.string.tab_fan))
        orderMenu.add(CenterEntity(R.drawable.ic_red_card, CenterEntity.RED_CARD, R.string.tab_red_card))
        return orderMenu
    }

    // Appends the entries to the list on every call
    fun getOtherMenu(): ArrayList<CenterEntity> {
        otherMenu.add(CenterEntity(R.drawable.ic_collect, CenterEntity.COLLECT, R.string.tab_collect))
        otherMenu.add(CenterEntity(R.drawable.ic_mine_check_order, CenterEntity.CHECK_ORDER, R.string.tab_check_order))
        otherMenu.add(CenterEntity(R.drawable.ic_ask, CenterEntity.ASK, R.string.tab_ask))
        otherMenu.add(CenterEntity(R.drawable.ic_service, CenterEntity.SERVICE, R.string.tab_service))
        otherMenu.add(CenterEntity(R.drawable.ic_announcement, CenterEntity.ANNOUNCEMENT, R.string.tab_announcement))
        otherMenu.add(CenterEntity(R.drawable.ic_advice, CenterEntity.FEEDBACK, R.string.tab_advice))
        otherMenu.add(CenterEntity(R.drawable.ic_about, CenterEntity.ABOUT, R.string.tab_about))
        return otherMenu
    }

    /** The Me tab's menus, filled once however often its view is built. */
    fun buildOrderMenu() = if (orderMenu.isEmpty()) getOrderMenu() else orderMenu

    /**
     * Uses the same guard as buildOrderMenu: the first call adds seven entries and later calls
     * return that list unchanged, whereas calling getOtherMenu twice would leave fourteen.
     */
    fun buildOtherMenu() = if (otherMenu.isEmpty()) getOtherMenu() else otherMenu

    /**
     * Delegates to redPacketTotal, so each call starts a new request and returns a new subject.
     */
    fun getRedPacketTotal() = redPacketTotal()

    fun getOtherMenus(): ArrayList<CenterEntity> {
        return otherMenu
    }

    fun getProfit(): Observable<Response<Profit>> {
        // The repo call starts before the subject is returned. Being a PublishSubject, it hands a
        // response only to observers already subscribed when it arrives, and nothing here calls
        // onComplete on it.
        return PublishSubject.create<Response<Profit>>().apply out@{
            subscribeObservable(repo.getProfit(),
                Consumer {
                    // A response with any other code is dropped with no toast and no error, so the
                    // observer receives nothing for it.
                    if (it.code == 1) this@out.onNext(it)
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    fun checkUpdate(): Observable<Response<AppLog>> {
        return PublishSubject.create<Response<AppLog>>().apply out@{
            subscribeObservable(repo.checkUpdate(),
                Consumer {
                    if (it.code == 1) this@out.onNext(it)
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    /**
     * The type parameter defaults to 1 and goodsId may be null; both are handed to the repo as
     * given.
     */
    fun feedback(content: String, img: String, goodsId:String?,type: Int = 1): Observable<Response<Any>> {
        return PublishSubject.create<Response<Any>>().apply out@{
            subscribeObservable(repo.feedback(content, img, goodsId, type),
                Consumer {
                    // Every response is forwarded whatever its code, so the caller has to check
                    // it.
                    this@out.onNext(it)
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    fun getInviteCodeImg(): Observable<Response<ShareImg>> {
        return PublishSubject.create<Response<ShareImg>>().apply out@{
            subscribeObservable(repo.getInviteCodeImg(),
                Consumer {
                    if (it.code == 1) {
                        // Clearing first makes a repeat call replace the URLs rather than append
                        // to them. The list is filled before onNext, so observers see it already
                        // updated.
                        bannerImg.clear()
                        bannerImg.addAll(it.data.imgUrl)
                        this@out.onNext(it)
                    } else {
                        // On any code other than 1 the server message is toasted and nothing is
                        // emitted.
                        ToastUtils.show(it.msg)
                    }
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    fun inviteWelfareImg(): Observable<Response<ShareBgImg>> {
        return PublishSubject.create<Response<ShareBgImg>>().apply out@{
            subscribeObservable(repo.inviteWelfareImg(),
                Consumer {
                    if (it.code == 1) {
                        // Stored before onNext, so a subscriber that reads bannerBg in its handler
                        // gets this URL.
                        this@MeViewModel.bannerBg = it.data.imgUrl
                        this@out.onNext(it)
                    }else {
                        ToastUtils.show(it.msg)
                    }
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    fun pickupAlimamaOrder(orderNo: String): Observable<Response<Any>> {
        return PublishSubject.create<Response<Any>>().apply out@{
            // The order number goes to the repo unchanged. A code of 1 is forwarded, and any other
            // code ends as a toast with no event.
            subscribeObservable(repo.pickupAlimamaOrder(orderNo),
                Consumer {
                    if (it.code == 1) {
                        this@out.onNext(it)
                    } else {
                        ToastUtils.show(it.msg)
                    }
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    fun pickupAuto(): Observable<Response<Any>> {
        return PublishSubject.create<Response<Any>>().apply out@{
            // Handled the same way as pickupAlimamaOrder, but the request takes no order number.
            subscribeObservable(repo.pickupAuto(),
                Consumer {
                    if (it.code == 1) {
                        this@out.onNext(it)
                    } else {
                        ToastUtils.show(it.msg)
                    }
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    fun whetherRead():Observable<Response<ReadMsg>>{
        return PublishSubject.create<Response<ReadMsg>>().apply out@{
            subscribeObservable(repo.whetherRead(),
                Consumer {
                    // Forwards every response regardless of its code.
                    this@out.onNext(it)
                },
                Consumer {
                    this@out.onError(it)
                }
            )
        }
    }

    fun  redPacketTotal():Observable<Response<CenterMoney>>{
        return PublishSubject.create<Response<CenterMoney>>().apply out@{
            subscribeObservable(repo.redPacketTotal(),
                    Consumer {
                        // Only code 1 reaches getRedPacketTotal's callers too, since that method
                        // returns this same stream.
                        if (it.code==1){
                            this@out.onNext(it)
                        }

                    },
                    Consumer {
                        this@out.onError(it)
                    }
            )
        }
    }

    fun redPacketList(detailType:Int):Observable<Response<CardList>>{
        return PublishSubject.create<Response<CardList>>().apply out@{
            // The detailType value is passed to the repo as given.
            subscribeObservable(repo.redPacketList(detailType),
                    Consumer {
                        if (it.code==1){
                            this@out.onNext(it)
                        }

                    },
                    Consumer {
                        this@out.onError(it)
                    }
            )
        }
    }
    // 获取微信客服
    fun getWechatService(): Observable<Response<MyWeChat>> {
        // Like whetherRead, this forwards every response and leaves code checks to the caller.
        return PublishSubject.create<Response<MyWeChat>>().apply out@{
            subscribeObservable(repo.getWechatService(),
                Consumer {
                    this@out.onNext(it)
                },
                Consumer {
                    this@out.onError(it)
                })
        }
    }
}
