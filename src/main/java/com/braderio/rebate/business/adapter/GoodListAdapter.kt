/*
 * Binds goods into a given item layout as one section of a vlayout DelegateAdapter. Subclasses
 * supply the layout and a factory for the layout helper, and they may override onGoodClick to
 * change what a tap does. onBindViewHolder fills the cover, name, both prices, coupon, sales and
 * commission from each GoodEntity, and the default tap opens the good's detail.
 */
package com.braderio.rebate.business.adapter

import android.content.Intent
import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.StringUtils
import com.braderio.util.UrlUtils

/**
 * Goods in an item layout that holds the views of item_horizontal_good; tapping a good opens its
 * detail. The list belongs to the caller, who changes it in place and notifies. The layout is the
 * view type, so adapters of one DelegateAdapter share holders only for the same layout.
 */
open class GoodListAdapter(private val goods: List<GoodEntity>, @LayoutRes private val layout: Int,
                           private val helper: () -> LayoutHelper) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The lambda builds a new helper on every call, so no two adapters share a helper object.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = helper()

    override fun getItemCount(): Int = goods.size

    override fun getItemViewType(position: Int): Int = layout

    /**
     * viewType is ignored and layout is always inflated; this matches because getItemViewType
     * returns that same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val good = goods[position]
        val item = holder.itemView
        val context = item.context
        ImageLoader.load(item.findViewById<ImageView>(R.id.iv_cover_item_horizontal_good), UrlUtils.fixUrl(good.img))
        item.findViewById<TextView>(R.id.tv_name_item_horizontal_good).text = StringUtils.getGoodName(context, good.title, good.laiyuan)
        val before = item.findViewById<TextView>(R.id.tv_price_before_item_horizontal_good)
        before.text = context.getString(R.string.label_before_price, good.beforePrice)
        // The strike flag is ORed in, which keeps the paint's other flags. It stays set on reused
        // holders, and this view only ever shows the old price.
        before.paint.flags = before.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // Equal prices hide the old price. For example, with beforePrice 59 and countPrice 59
        // there is nothing to strike through.
        before.visibility = if (good.beforePrice == good.countPrice) View.GONE else View.VISIBLE
        item.findViewById<TextView>(R.id.tv_price_item_horizontal_good).text = context.getString(
                if (good.couponAmount > 0) R.string.label_coupon_after else R.string.label_discount, good.countPrice)
        val coupon = item.findViewById<TextView>(R.id.tv_coupon_item_horizontal_good)
        coupon.text = context.getString(R.string.label_coupon_pin, good.couponAmount.toString())
        // INVISIBLE rather than GONE keeps the coupon's space, so rows with and without a coupon
        // line up.
        coupon.visibility = if (good.couponAmount > 0) View.VISIBLE else View.INVISIBLE
        item.findViewById<TextView>(R.id.tv_count_item_horizontal_good).text = context.getString(R.string.label_volume, good.volume)
        item.findViewById<TextView>(R.id.tv_earn_item_horizontal_good).text = context.getString(R.string.label_order_assume, good.centCommission)
        // the bound position is this adapter's own; adapterPosition would count the whole DelegateAdapter
        item.setOnClickListener { onGoodClick(it, position) }
    }

    /**
     * goods is indexed at tap time with the position captured at bind, so the list and the bound
     * rows must agree when the tap comes. The default opens DetailActivity with open_type false
     * and the good's dataId.
     */
    open fun onGoodClick(view: View, position: Int) {
        view.context.startActivity(Intent(view.context, DetailActivity::class.java)
                .putExtra("open_type", false)
                .putExtra("good_id", goods[position].dataId))
    }
}
