/*
 * Binds the goods in an ActiveDetail's list into RecyclerView rows, each showing a rounded cover,
 * a title, a struck-through original price and a final price. The constructor's type picks each
 * row's tap behaviour. With type 0 a tap opens DetailActivity for the good's dataId. With type 2 a
 * tap goes to SkipTool with the whole detail when the good's id is 0, and to DetailActivity
 * otherwise. ViewHolder looks up its five views once when it is created, and onBindHolder refills
 * them on every bind.
 */
package com.braderio.rebate.business.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.wuhenzhizao.titlebar.utils.ScreenUtils
import com.braderio.base.components.BaseAdapter
import com.braderio.base.ImageLoader
import com.braderio.util.UrlUtils
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.entity.ActiveDetail
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.SkipTool
import java.util.Locale

/**
 * type：0 点击打开商品详情，1 显示优惠券，2 点击打开商品详情或活动
 */
class TimeGoodAdapter(private var detail: ActiveDetail, private var type: Int) : BaseAdapter<TimeGoodAdapter.ViewHolder>() {

    override fun getItemCount(): Int = detail.list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_time_good, parent, false))
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        if(detail.list.isEmpty()){
            return
        }
        // Every element of detail.list must be a GoodEntity, because any other type throws
        // ClassCastException at this cast.
        val bean = detail.list[position] as GoodEntity
        // The corner radius is 6dp converted to pixels for the image view's screen.
        ImageLoader.loadCorners(holder.ivCover, UrlUtils.fixUrl(bean.img), ScreenUtils.dp2PxInt(holder.ivCover.context, 6f))
        holder.tvName.text = bean.title
        // Clearing both prices when id is 0 keeps a recycled row from showing another good's
        // prices.
        if (bean.id == 0) {
            holder.tvReservePrice.text = ""
            holder.tvFinalPrice.text = ""
        } else {
            holder.tvReservePrice.text = String.format(Locale.CHINA, holder.tvFinalPrice.context.getString(R.string.label_price), bean.beforePrice)
            val price = SpannableString(String.format(holder.tvReservePrice.context.getString(R.string.label_price), bean.countPrice))
            // Only the first character of the formatted price (index 0 to 1) is drawn at 10dp, and
            // the rest keeps the view's own size.
            price.setSpan(AbsoluteSizeSpan(10, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.tvFinalPrice.text = price
            // 原价加删除线
            var p = holder.tvReservePrice.paint
            p.setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG)
        }

        when (type) {
            0 -> {
                holder.itemView.setOnClickListener {
                    // A null or empty dataId makes the tap do nothing.
                    if (TextUtils.isEmpty(bean.dataId)) {
                        return@setOnClickListener
                    }
                    // The good's dataId is passed under "good_id" with "open_type" set to false.
                    holder.itemView.context.startActivity(Intent(holder.itemView.context, DetailActivity::class.java)
                            .putExtra("open_type", false)
                            .putExtra("good_id", bean.dataId))
                }
            }
            // Type 1 shows the coupon amount, when the good has a coupon, and sets no click listener.
            1 -> {
                holder.tvCoupon.visibility = if (bean.couponAmount > 0) View.VISIBLE else View.GONE
                // The text is filled even when the view is hidden.
                holder.tvCoupon.text = String.format(holder.tvCoupon.context.getString(R.string.label_coupon_pin), bean.couponAmount)
            }
            2 -> {
                holder.itemView.setOnClickListener {
                    // An id of 0, the same case that blanks the prices, routes the tap to SkipTool
                    // with the full ActiveDetail instead of a single good.
                    if (bean.id == 0) {
                        SkipTool.start(holder.itemView.context, detail)
                    } else {
                        if (TextUtils.isEmpty(bean.dataId)) {
                            return@setOnClickListener
                        }
                        holder.itemView.context.startActivity(Intent(holder.itemView.context, DetailActivity::class.java)
                                .putExtra("open_type", false)
                                .putExtra("good_id", bean.dataId))
                    }
                }
            }
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * If any of these ids is missing from the inflated layout, the !! throws
         * NullPointerException when the holder is created, not later when it is bound.
         */
        val tvName: TextView = item.findViewById<TextView>(ResourceIds.ViewIds.tv_name_item_time_good)!!
        val ivCover: ImageView = item.findViewById<ImageView>(ResourceIds.ViewIds.iv_cover_item_time_good)!!
        val tvReservePrice: TextView = item.findViewById<TextView>(ResourceIds.ViewIds.tv_price_before_item_time_good)!!
        val tvFinalPrice: TextView = item.findViewById<TextView>(ResourceIds.ViewIds.tv_price_item_time_good)!!
        val tvCoupon: TextView = item.findViewById<TextView>(ResourceIds.ViewIds.tv_coupon_item_time_good)!!
    }
}
