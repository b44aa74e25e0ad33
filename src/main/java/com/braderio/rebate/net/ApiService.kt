/*
 * Declares the app's HTTP endpoints as a Retrofit interface; Retrofit builds the implementation at
 * runtime and joins each relative path to the base URL set where the service is created. Each call
 * returns an RxJava Observable that sends the request only when subscribed and emits the decoded
 * body once. Most methods decode into the shared Response envelope, typed with an entity class.
 * getHotTopics and downloadImage skip that envelope. Arguments mostly travel as URL query
 * parameters, and only uploadHeadImg, createShortUrl and feedback send form-encoded fields.
 * Nothing here keeps state, so paged lists depend on the page number and size each caller passes.
 */
package com.braderio.rebate.net

import com.braderio.base.network.Response
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.Announcement
import com.braderio.rebate.entity.AppLog
import com.braderio.rebate.entity.Bill
import com.braderio.rebate.entity.Broke
import com.braderio.rebate.entity.BrokeTab
import com.braderio.rebate.entity.Bullet
import com.braderio.rebate.entity.CardList
import com.braderio.rebate.entity.CashAd
import com.braderio.rebate.entity.Category
import com.braderio.rebate.entity.CenterMoney
import com.braderio.rebate.entity.Classify
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.DetailEntity
import com.braderio.rebate.entity.Draw
import com.braderio.rebate.entity.DrawDetail
import com.braderio.rebate.entity.ErrorOrder
import com.braderio.rebate.entity.Fan
import com.braderio.rebate.entity.FanCount
import com.braderio.rebate.entity.FirstLogin
import com.braderio.rebate.entity.Good
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.entity.HomeTab
import com.braderio.rebate.entity.HotKey
import com.braderio.rebate.entity.LoginAd
import com.braderio.rebate.entity.Menu
import com.braderio.rebate.entity.Msg
import com.braderio.rebate.entity.MyWeChat
import com.braderio.rebate.entity.Notice
import com.braderio.rebate.entity.Order
import com.braderio.rebate.entity.Profit
import com.braderio.rebate.entity.ReadMsg
import com.braderio.rebate.entity.ShareBgImg
import com.braderio.rebate.entity.ShareImg
import com.braderio.rebate.entity.TabMenu
import com.braderio.rebate.entity.TimeLimit
import com.braderio.rebate.entity.Topic
import com.braderio.rebate.entity.UserEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import io.reactivex.Observable
import okhttp3.ResponseBody

/**
 * 网络请求接口定义
 */
interface ApiService {

    /**
     * The HTTP verb annotation fixes both the method and the relative path, and the generic type
     * tells the converter to read the payload as a list of HomeTab inside the envelope.
     */
    @GET("active/xiaomiRegulation.action")
    fun getXiaomiRegulation(): Observable<Response<ArrayList<HomeTab>>>

    /**
     * This is the only path ending in .json, and its body is decoded directly as List<Topic>, not
     * as an envelope, so the server reply must match that shape without a wrapper.
     */
    @GET("api/topics/hot.json")
    fun getHotTopics(): Observable<List<Topic>>

    @GET("goods/selectRebateGoodsDetailPic.action")
    fun getGoodsDetailPics(@Query("data_id") data_id: String): Observable<Response<Detail>>

    @GET("goods/getGoodsCategory.action")
    fun getGoodsCategories(): Observable<Response<List<Menu>>>

    /**
     * Retrofit leaves out any nullable query argument that is null, so one endpoint serves both
     * plain and filtered sorting. For example, ("5", 1, null, null, null, null, null) requests
     * sortApi.action?id=5&pageNo=1. Passing min = 9.9f and max = 50f adds &min=9.9&max=50.0,
     * because Float values are written with toString.
     */
    @GET("goods/sortApi.action")
    fun getSortedGoods(@Query("id") id: String, @Query("pageNo") pageNo: Int, @Query("sort") sort: String?, @Query("typeId") typeId: String?, @Query("aid") aid: String?, @Query("min") min: Float?, @Query("max") max: Float?): Observable<Response<List<GoodEntity>>>

    @GET("active/columnTopDetail.action")
    fun getActiveColumnMenus(): Observable<Response<List<Menu>>>

    @GET("active/activeDetail.action")
    fun getActiveDetail(@Query("c_id") c_id: String): Observable<Response<List<TabMenu>>>

    @GET("active/activeTopDraw.action")
    fun getActiveTopDraw(): Observable<Response<ActiveDetail>>

    @GET("activityNotice/getList.action")
    fun getActivityNotices(@Query("pageNo") pageNo: Int): Observable<Response<List<ActiveDetail>>>

    @GET("active/topAds.action")
    fun getTopAds(@Query("type") type: Int): Observable<Response<ActiveDetail>>

    @GET("goods/selectSecondAllSortByPid.action")
    fun getSecondCategories(@Query("type") type: String): Observable<Response<List<Category>>>

    /**
     * When sort is null the parameter is dropped, so the server receives only id and pageNo.
     */
    @GET("goods/secondCategorySearch.action")
    fun searchSecondCategoryGoods(@Query("id") id: String, @Query("pageNo") pageNo: Int, @Query("sort") sort: String?): Observable<Response<List<GoodEntity>>>

    @GET("goods/selectRebateGoodsDetail.action")
    fun getGoodsDetail(@Query("data_id") data_id: String, @Query("type") type: Int): Observable<Response<DetailEntity>>

    @GET("goods/similarity.action")
    fun getSimilarGoods(@Query("dataId") dataId: String, @Query("pageNo") pageNo: Int, @Query("sort") sort: String?): Observable<Response<List<GoodEntity>>>

    @GET("goods/goodsDetailPartnerAd.action")
    fun getPartnerAd(@Query("data_id") data_id: String): Observable<Response<ActiveDetail>>

    /**
     * A null phone is omitted from the query, so the danmu request still goes out carrying only
     * type.
     */
    @GET("goods/goodsDetailDanMu.action")
    fun getGoodsDanmu(@Query("phone") phone: String?, @Query("type") type: Int): Observable<Response<List<String>>>

    @GET("record/addRecordGoods.action")
    fun addRecordGoods(@Query("gid") gid: String, @Query("did") did: String): Observable<Response<Any>>

    /**
     * If sum is null the request has no sum parameter at all, which is different from sending an
     * empty value.
     */
    @GET("search/selectHotKeyWordList.action")
    fun getHotKeywords(@Query("sum") sum: Int?): Observable<Response<List<HotKey>>>

    @GET("search/keyWordSearch.action")
    fun searchKeyWords(@Query("q") q: String): Observable<Response<List<String>>>

    /**
     * hasCoupon is written as the text true or false when set and is left out when null, so there
     * are three distinct requests: filtered on, filtered off and unfiltered.
     */
    @GET("search/goodsSearch.action")
    fun searchGoods(@Query("q") q: String, @Query("pageNo") pageNo: Int, @Query("hasCoupon") hasCoupon: Boolean?, @Query("sort") sort: String?): Observable<Response<List<Good>>>

    /**
     * Because loginType has a Kotlin default, calls that omit it still send loginType=0. A null
     * inviteCode or openId is left out, so a phone-and-code login sends only phone, code and
     * loginType.
     */
    @GET("user/login.action")
    fun login(@Query("phone") phone: String, @Query("code") code: String, @Query("inviteCode") inviteCode: String?, @Query("openId") openId: String?, @Query("loginType") loginType: Int = 0): Observable<Response<UserEntity>>

    @GET("appconfig/getLoginChannelInviteCode.action")
    fun needInviteLogin(): Observable<Response<Boolean>>

    @GET("user/findSetInviteCode.action")
    fun findInviteCode(@Query("inviteCode") inviteCode: String?): Observable<Response<UserEntity>>

    @GET("user/getMobileCaptcha.action")
    fun getMobileCaptcha(@Query("phone") phone: String, @Query("type") type: Int): Observable<Response<Any>>

    @GET("user/WeChatLogin.action")
    fun loginWithWechat(@Query("openId") openId: String?): Observable<Response<UserEntity>>

    @GET("user/setInviteCode.action")
    fun setInviteCode(@Query("inviteCode") inviteCode: String): Observable<Response<UserEntity>>

    @GET("user/validateToken.action")
    fun validateToken(): Observable<Response<UserEntity>>

    @GET("user/logout.action")
    fun logout(): Observable<Response<Any>>

    @GET("user/validatePhoneCode.action")
    fun validatePhoneCode(@Query("phone") phone: String, @Query("code") code: String): Observable<Response<Any>>

    @GET("device/deviceInformation.action")
    fun getDeviceInformation(): Observable<Response<String>>

    @GET("user/updatePhoneBinDing.action")
    fun updatePhoneBinding(@Query("phone") phone: String, @Query("code") code: String): Observable<Response<Any>>

    @POST("user/updateAlipayBinDing.action")
    fun updateAlipayBinding(@Query("code") code: String, @Query("userName") userName: String, @Query("alipay") alipay: String, @Query("phone") phone: String): Observable<Response<Any>>

    @GET("user/updateWechatBinDing.action")
    fun updateWechatBinding(@Query("code") code: String, @Query("openId") openId: String?): Observable<Response<Any>>

    @GET("user/updateTaoBaoBinDing.action")
    fun updateTaobaoBinding(@Query("nick") nick: String, @Query("openId") openId: String, @Query("userId") userId: String, @Query("accessToken") accessToken: String): Observable<Response<Any>>

    @GET("message/getNotReadMessagesByType.action")
    fun getUnreadMessages(): Observable<Response<List<Msg>>>

    @GET("user/order/get.action")
    fun getOrders(@Query("orderType") orderType: Int, @Query("pageNo") pageNo: Int): Observable<Response<List<Order>>>

    @GET("user/fans/order/get.action")
    fun getFansOrders(@Query("orderType") orderType: Int, @Query("pageNo") pageNo: Int): Observable<Response<List<Order>>>

    /**
     * Page size is chosen by the caller here and in the other fan and profit list calls, so the
     * same pageSize must be kept across pages to avoid skipping or repeating rows.
     */
    @GET("user/fans.action")
    fun getFans(@Query("type") type: Int, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): Observable<Response<List<Fan>>>

    @GET("user/fans/lower.action")
    fun getLowerFans(@Query("userId") userId: String, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): Observable<Response<List<Fan>>>

    @GET("user/fans/count.action")
    fun getFansCount(): Observable<Response<FanCount>>

    @GET("user/profit/get.action")
    fun getProfit(): Observable<Response<Profit>>

    @GET("user/profit/list.action")
    fun getProfitBills(@Query("profitSource") profitSource: Int, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): Observable<Response<List<Bill>>>

    @GET
    fun downloadImage(@Url url: String): Observable<ResponseBody>

    /**
     * headImg is sent in the URL of a POST, unlike uploadHeadImg below, which puts the value in a
     * form body where Retrofit percent-encodes it.
     */
    @POST("user/updateUserHeadImg.action")
    fun updateHeadImg(@Query("headImg") headImg: String): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("user/uploadUserHeadImg.action")
    fun uploadHeadImg(@Field("headImg") headImg: String): Observable<Response<String>>

    @GET("user/updateUser.action")
    fun updateUser(@Query("type") type: Int, @Query("nick") nick: String): Observable<Response<Any>>

    /**
     * Each switch is optional, and null ones are omitted. For example, (true, null, null, null,
     * null, null, null) sends only jsxx=true, so a caller can change one switch without restating
     * the others.
     */
    @GET("message/updateMessageSwitch.action")
    fun updateMessageSwitch(@Query("jsxx") jsxx: Boolean?, @Query("txtz") txtz: Boolean?, @Query("xttz") xttz: Boolean?, @Query("xzzy") xzzy: Boolean?, @Query("xztj") xztj: Boolean?, @Query("tjfs") tjfs: Boolean?, @Query("zytz") zytz: Boolean?): Observable<Response<Any>>

    @GET("message/getMessagesByType.action")
    fun getMessagesByType(@Query("pageNo") pageNo: Int, @Query("type") type: Int): Observable<Response<List<Msg>>>

    @GET("message/messageList.action")
    fun getMessageList(): Observable<Response<Notice>>

    @GET("message/whetherRead.action")
    fun getReadStatus(): Observable<Response<ReadMsg>>

    /**
     * time is passed through as a ready-made string, so the caller decides its format.
     */
    @GET("message/addMessagePush.action")
    fun addMessagePush(@Query("data_id") data_id: String, @Query("type") type: Int, @Query("time") time: String): Observable<Response<Any>>

    @GET("redPacketList/redPacketListByunusedList.action")
    fun getRedPacketList(@Query("detailType") detailType: Int): Observable<Response<CardList>>

    @GET("redPacketList/redPacketTotal.action")
    fun getRedPacketTotal(): Observable<Response<CenterMoney>>

    /**
     * This is a POST with no parameters, so the request has neither a query string nor a body.
     */
    @POST("withdraw/toWithdrawPage.action")
    fun getWithdrawPage(): Observable<Response<DrawDetail>>

    /**
     * money is an Int, and all four values ride in the query string of this POST, verification
     * included.
     */
    @POST("withdraw/submit.action")
    fun submitWithdraw(@Query("verification") verification: String, @Query("money") money: Int, @Query("drawType") drawType: Int, @Query("redPacketId") redPacketId: String): Observable<Response<Any>>

    @POST("withdraw/selectListByApp.action")
    fun getWithdrawList(@Query("pageNo") pageNo: Int): Observable<Response<List<Draw>>>

    /**
     * The result is typed Any, so the converter does not map it to an entity, and the caller must
     * inspect the untyped payload to get the short link.
     */
    @FormUrlEncoded
    @POST("shortUrl/createShortUrl.action")
    fun createShortUrl(@Field("path") path: String): Observable<Response<Any>>

    @GET("announcement/getAllAnnouncement.action")
    fun getAnnouncements(@Query("pageNo") pageNo: Int): Observable<Response<List<Announcement>>>

    @GET("goods/juanSum.action")
    fun getJuanSum(): Observable<Response<String>>

    /**
     * Only url is required. A null text, logo or data_id is dropped from the query, so a bare
     * conversion sends just url.
     */
    @GET("tao/taoklChange.action")
    fun changeTaokl(@Query("text") text: String?, @Query("url") url: String, @Query("logo") logo: String?, @Query("data_id") data_id: String?): Observable<Response<String>>

    @GET("goods/bulletScreenList.action")
    fun getBulletScreens(@Query("type") type: Int): Observable<Response<List<Bullet>>>

    @GET("goods/hotSearchRecommend.action")
    fun getHotSearchRecommend(@Query("pageIndex") pageIndex: Int): Observable<Response<List<GoodEntity>>>

    @GET("goods/xsqgList.action")
    fun getFlashSaleGoods(@Query("time") time: String, @Query("type") type: Int, @Query("pageNo") pageNo: Int): Observable<Response<List<GoodEntity>>>

    @GET("goods/xsqgTimeList.action")
    fun getFlashSaleTimes(@Query("type") type: Int): Observable<Response<List<TimeLimit>>>

    @GET("user/inviteWelfareImg.action")
    fun getInviteWelfareBgImg(): Observable<Response<ShareBgImg>>

    @GET("user/inviteWelfareInviteCodeImg.action")
    fun getInviteCodeImg(): Observable<Response<ShareImg>>

    @GET("appconfig/firstlogin.action")
    fun getFirstLoginAd(): Observable<Response<FirstLogin>>

    @GET("appconfig/loginpage.action")
    fun getLoginAd(): Observable<Response<LoginAd>>

    @GET("app/checkUpdate.action")
    fun checkUpdate(): Observable<Response<AppLog>>

    /**
     * The Kotlin parameter is named gid, but it is sent under the query name ids.
     */
    @GET("record/deleteRecordByUid.action")
    fun deleteRecordByUid(@Query("ids") gid: String): Observable<Response<Any>>

    @GET("goods/history.action")
    fun getGoodsHistory(@Query("dataId") dataId: String): Observable<Response<Any>>

    @GET("user/exception/order/get.action")
    fun getErrorOrders(@Query("pageNo") pageNo: Int, @Query("exceptionState") exceptionState: Int): Observable<Response<ErrorOrder>>

    /**
     * id is nullable, and when it is null the request is sent with no id parameter at all.
     */
    @GET("order/update/deletestate.action")
    fun deleteOrder(@Query("id") id: String?): Observable<Response<Any>>

    @GET("pickupAlimamaOrder/manual.action")
    fun pickupAlimamaOrder(@Query("orderNo") orderNo: String): Observable<Response<Any>>

    @GET("order/auto/pickup.action")
    fun pickupOrderAuto(): Observable<Response<Any>>

    @GET("appconfig/cashtips.action")
    fun getCashAd(): Observable<Response<CashAd>>

    @GET("userTotal/goodsUserTotal.action")
    fun getGoodsUserTotal(@Query("type") type: Int) : Observable<Response<Any>>

    @GET("goods/goodsDetailAd.action")
    fun getGoodsDetailAd(): Observable<Response<ActiveDetail>>

    @GET("type/getClassify.action")
    fun getClassify(@Query("type") type: Int): Observable<Response<List<Classify>>>

    /**
     * These values are form fields in the body. A null goodsId is omitted, and type is sent as 1
     * unless the caller passes another value.
     */
    @FormUrlEncoded
    @POST("feedback/insert.action")
    fun feedback(@Field("content") content: String, @Field("img") img: String, @Field("goodsId") goodsId: String?, @Field("type") type: Int = 1): Observable<Response<Any>>

    @GET("baoliao/baoliaoListLink.action")
    fun baoliao(): Observable<Response<List<BrokeTab>>>

    /**
     * pageNo is a String here, unlike the Int page numbers elsewhere, and it is sent exactly as
     * given.
     */
    @GET("baoliao/baoliaoList.action")
    fun baoliaoList(@Query("pageNo") pageNo: String): Observable<Response<List<Broke>>>

    @GET("baoliao/updateBaoLiaoSum.action")
    fun updateBaoLiaoSum(@Query("id") id: String): Observable<Response<Any>>

    /**
     * There are no parameters, so the server resolves whose referee to return from request context
     * outside this interface.
     */
    @GET("user/refereesDetail.action")
    fun getRefereesDetail() : Observable<Response<MyWeChat>>
}
