/*
 * A vlayout grid section of two columns on a light gray background with gaps of 8 between cells,
 * one cell per Good: cover, name, price, sales volume and coupon. A tap opens DetailActivity with
 * open_type false and the good's dataId as good_id.
 */
package com.braderio.rebate.business.adapter

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.braderio.base.ImageLoader
import com.braderio.rebate.R
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.entity.Good
import com.braderio.rebate.util.StringUtils
import com.braderio.util.UrlUtils

/**
 * Search results, two a row; a tap opens the good's detail.
 */
class SearchGoodAdapter(private val goods: ArrayList<Good>) : DelegateAdapter.Adapter<SearchGoodAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val good = goods[position]
        val context = holder.itemView.context
        // The address goes through UrlUtils.fixUrl before ImageLoader gets it.
        ImageLoader.load(holder.ivCover, UrlUtils.fixUrl(good.img))
        holder.tvName.text = StringUtils.getGoodName(context, good.title, good.laiyuanType)
        // The template depends on the coupon: with couponAmount above 0, countPrice is labelled as
        // the after-coupon price, otherwise as the discount price.
        holder.tvPrice.text = context.getString(if (good.couponAmount > 0) R.string.label_coupon_after else R.string.label_discount, good.countPrice)
        holder.tvVolume.text = context.getString(R.string.label_volume, good.volume)
        // The coupon text is filled even when the line below hides it.
        holder.tvCoupon.text = context.getString(R.string.label_coupon_pin, good.couponAmount.toString())
        // INVISIBLE rather than GONE keeps the coupon's space in the cell when there is no coupon.
        holder.tvCoupon.visibility = if (good.couponAmount > 0) View.VISIBLE else View.INVISIBLE
        // The listener closes over this bind's good and context, and each rebind replaces it, so a
        // recycled cell opens the good it now shows.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("open_type", false)
                    .putExtra("good_id", good.dataId))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_good, parent, false))
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val gridLayoutHelper = GridLayoutHelper(2)
        gridLayoutHelper.bgColor = Color.parseColor("#f1f1f1")
        // The gaps are plain pixel values as passed here, not scaled for screen density.
        gridLayoutHelper.hGap = 8
        gridLayoutHelper.vGap = 8
        return gridLayoutHelper
    }

    override fun getItemCount() = goods.size

    // its own view type: a DelegateAdapter that shares holders by type must not hand it the one-a-row holder
    override fun getItemViewType(position: Int) = R.layout.item_search_good

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivCover: ImageView = item.findViewById(R.id.iv_cover_item_search_good)
        val tvName: TextView = item.findViewById(R.id.tv_name_item_search_good)
        val tvPrice: TextView = item.findViewById(R.id.tv_price_item_search_good)
        val tvVolume: TextView = item.findViewById(R.id.tv_count_item_search_good)
        val tvCoupon: TextView = item.findViewById(R.id.tv_coupon_item_search_good)
    }
}
