/*
 * A white vlayout linear section with one row per Good: cover, name, struck-through original
 * price, final price with a smaller prefix, sales volume, expected earning and coupon. A tap opens
 * DetailActivity with open_type false and the good's dataId as good_id.
 */
package com.braderio.rebate.business.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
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
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.business.widget.ResizableImageView
import com.braderio.rebate.entity.Good
import com.braderio.rebate.util.StringUtils
import com.braderio.util.UrlUtils

/**
 * Search results, one a row; a tap opens the good's detail.
 */
class SearchHorizontalAdapter(private val goods: ArrayList<Good>) : DelegateAdapter.Adapter<SearchHorizontalAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val good = goods[position]
        val context = holder.itemView.context
        ImageLoader.load(holder.ivCover, UrlUtils.fixUrl(good.img))
        holder.tvName.text = StringUtils.getGoodName(context, good.title, good.laiyuanType)
        // beforePrice fills the template, and the next line strikes it through.
        holder.tvReservePrice.text = context.getString(R.string.label_before_price, good.beforePrice)
        holder.tvReservePrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Hidden only when beforePrice equals countPrice, so with both at 59 a single price shows;
        // any difference brings back the struck-through price.
        holder.tvReservePrice.visibility = if (good.beforePrice == good.countPrice) View.GONE else View.VISIBLE
        // As in the grid results, couponAmount above 0 picks the after-coupon label and anything
        // else the discount label.
        val price = SpannableString(context.getString(if (good.couponAmount > 0) R.string.label_coupon_after else R.string.label_discount, good.countPrice))
        // Shrinks the first three characters to 10, and the true flag makes that dp; the formatted
        // text needs at least three characters, or setSpan throws.
        price.setSpan(AbsoluteSizeSpan(10, true), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.tvFinalPrice.text = price
        holder.tvVolume.text = context.getString(R.string.label_volume, good.volume)
        // The expected earning shows centCommission through the label_order_assume template.
        holder.tvEarn.text = context.getString(R.string.label_order_assume, good.centCommission)
        holder.tvCoupon.text = context.getString(R.string.label_coupon_pin, good.couponAmount.toString())
        // INVISIBLE keeps the coupon's space when there is none, and the text above is set either
        // way.
        holder.tvCoupon.visibility = if (good.couponAmount > 0) View.VISIBLE else View.INVISIBLE
        // The listener captures this bind's good, and each rebind replaces it, so a recycled row
        // opens the good it now shows.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("open_type", false)
                    .putExtra("good_id", good.dataId))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_good, parent, false))
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val linearLayoutHelper = LinearLayoutHelper()
        linearLayoutHelper.bgColor = Color.WHITE
        return linearLayoutHelper
    }

    override fun getItemCount() = goods.size

    // its own view type: a DelegateAdapter that shares holders by type must not hand it the two-a-row holder
    override fun getItemViewType(position: Int) = R.layout.item_horizontal_good

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(ViewIds.tv_name_item_horizontal_good)
        val ivCover: ResizableImageView = item.findViewById(ViewIds.iv_cover_item_horizontal_good)
        val tvReservePrice: TextView = item.findViewById(ViewIds.tv_price_before_item_horizontal_good)
        val tvFinalPrice: TextView = item.findViewById(ViewIds.tv_price_item_horizontal_good)
        val tvVolume: TextView = item.findViewById(ViewIds.tv_count_item_horizontal_good)
        val tvCoupon: TextView = item.findViewById(ViewIds.tv_coupon_item_horizontal_good)
        val tvEarn: TextView = item.findViewById(ViewIds.tv_earn_item_horizontal_good)
    }
}
