/*
 * Shows one product from a Detail as a single row under a white linear layout, for use inside a
 * vlayout DelegateAdapter. Binding fills every field of the row from the one Detail given at
 * construction, so showing another product means building a new adapter. The coupon amount decides
 * both the wording of the final price and whether the coupon tag is shown. isSamePrice decides
 * whether the struck-through original price appears.
 */
package com.braderio.rebate.business.adapter

import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.widget.ResizableImageView
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.util.StringUtils
import com.braderio.util.UrlUtils
import java.util.Locale

class OneGoodAdapter(private val good: Detail) : DelegateAdapter.Adapter<OneGoodAdapter.SingleViewHolder>() {

    override fun onBindViewHolder(holder: SingleViewHolder, position: Int) {
        ImageLoader.load(holder.ivCover, UrlUtils.fixUrl(good.img))
        holder.tvName.text = StringUtils.getGoodName(holder.tvName.context,good.title,good.laiyuanType)
        // The original-price template is filled with beforePrice under Locale.CHINA.
        holder.tvReservePrice.text = String.format(Locale.CHINA,holder.tvFinalPrice.context.getString(R.string.label_before_price),good.beforePrice)
        // Assigning flags replaces the paint's flags with the strike-through flag, so the original
        // price is drawn crossed out.
        holder.tvReservePrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Only a positive couponAmount picks the after-coupon wording. Zero or a negative amount
        // falls back to the discount wording; either way the value shown is countPrice.
        val price = if(good.couponAmount > 0){
            String.format(holder.tvReservePrice.context.getString(R.string.label_coupon_after),good.countPrice)
        }else
            String.format(holder.tvReservePrice.context.getString(R.string.label_discount),good.countPrice)
        val priceSpannable = SpannableString(price)
        // Shrinks the first three characters to 10dp, since the true flag means dip units. setSpan
        // throws if the formatted price is shorter than three characters.
        priceSpannable.setSpan(AbsoluteSizeSpan(10, true),0,3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//字体转小
        holder.tvFinalPrice.text = priceSpannable
        holder.tvVolume.text = good.getVolumeStr(holder.tvVolume.context)
        holder.tvEarn.text = String.format(Locale.CHINA, holder.tvEarn.context.getString(R.string.label_order_assume), good.centCommission)
        // Any non-zero amount shows the tag, e.g. 5 shows "5元券".
        if(good.couponAmount != 0){
            holder.tvCoupon.text = "${good.couponAmount}元券"
            holder.tvCoupon.visibility = View.VISIBLE
        }else{
            // INVISIBLE, not GONE, keeps the tag's space so the rest of the row does not shift.
            holder.tvCoupon.visibility = View.INVISIBLE
        }
        // GONE removes the original price when it equals the final price.
        holder.tvReservePrice.visibility = if(good.isSamePrice) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_good,parent,false)
        return SingleViewHolder(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val linearLayoutHelper = LinearLayoutHelper()
        linearLayoutHelper.bgColor = Color.WHITE
        return linearLayoutHelper
    }

    override fun getItemCount(): Int {
        // The adapter always renders exactly one row.
        return 1
    }

    /**
     * With a single item, the id is always 0.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Looks up each child view once per inflated row. The !! throws if item_horizontal_good lacks
     * any of these ids.
     */
    class SingleViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById<TextView>(ViewIds.tv_name_item_horizontal_good)!!
        val ivCover: ResizableImageView = item.findViewById<ResizableImageView>(ViewIds.iv_cover_item_horizontal_good)!!
        val tvReservePrice: TextView = item.findViewById<TextView>(ViewIds.tv_price_before_item_horizontal_good)!!//原价 划线价
        val tvFinalPrice: TextView= item.findViewById<TextView>(ViewIds.tv_price_item_horizontal_good)!!//券后价
        val tvVolume: TextView = item.findViewById<TextView>(ViewIds.tv_count_item_horizontal_good)!!//销量
        val tvCoupon: TextView = item.findViewById<TextView>(ViewIds.tv_coupon_item_horizontal_good)!!//券
        val tvEarn: TextView = item.findViewById<TextView>(ViewIds.tv_earn_item_horizontal_good)!!//返利金额
    }
}
