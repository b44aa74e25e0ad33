package com.braderio.rebate.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import java.io.Serializable
import java.text.DecimalFormat

/**
 * A good as the detail request returns it, and a row of good_table (the collected goods).
 * GoodDaoImpl builds it through this constructor, with the columns in this order.
 */
@Entity(tableName = "good_table")
class Detail(
        @PrimaryKey @ColumnInfo(name = "data_id") var dataId: String = "",
        var img: String? = null,
        var itemDescription: String? = null,
        var commissionRate: Float = 0f,
        var tgUrl: String = "",
        var id: Int = 0,
        var couponShareUrl: String? = null,
        var title: String? = null,
        var nick: String? = null,
        @ColumnInfo(name = "discount_price") var discountPrice: Double? = null,
        var volume: Int = 0,
        @ColumnInfo(name = "coupon_amount") var couponAmount: Int = 0,
        @ColumnInfo(name = "small_images") var smallImages: String? = null,
        @ColumnInfo(name = "laiyuan_type") var laiyuanType: Int? = null,
        @ColumnInfo(name = "white_image") var whiteImage: String? = null,
        @ColumnInfo(name = "insert_time") var time: Long = System.currentTimeMillis(),
        var type: Int = 0,
        var isChecked: Boolean = false,
        @ColumnInfo(name = "good_detail") var goodDetil: String? = null,
        @ColumnInfo(name = "reserve_price") var reservePrice: Double? = null,
        @ColumnInfo(name = "coupon_price") var couponPrice: Double? = null,
        var shareImg: String? = null,
        var centCommission: String? = null,
        var limitType: Int = 0,
        var appointment: Int = 0,
        var start_time: String? = null,
        @ColumnInfo(name = "start_date") var date: String? = null,
        @ColumnInfo(name = "start_hour") var hour: String? = null,
        var isOpen: Boolean = false,
        var storeSignImg: String? = null,
        var quanStime: String? = null,
        var quanEtime: String? = null
) : Serializable {

    /**
     * The shop's price: the discount price, else the reserve price.
     */
    val beforePrice: String
        get() = PRICE.format(discountPrice ?: reservePrice ?: 0.0)

    /**
     * The price paid: the price after the coupon, else the shop's price less the coupon amount.
     */
    val countPrice: String
        get() = PRICE.format(couponPrice ?: (discountPrice ?: reservePrice ?: 0.0) - couponAmount)

    val isSamePrice: Boolean
        get() = beforePrice == countPrice

    /**
     * Monthly sales, counted in 万 from 10000 on.
     */
    fun getVolumeStr(context: Context): String =
            if (volume >= 10000) "月销${DecimalFormat("0.#").format(volume / 10000.0)}万" else "月销$volume"

    companion object {
        private val PRICE = DecimalFormat("0.##")
    }
}
