/*
 * Binds a list of GoodEntity items into RecyclerView rows for a limited-sale listing. Each row
 * shows cover, name, platform-labelled original price, commission and discounted price, plus a
 * coupon badge and either a sale progress bar or an appoint button. onCreateViewHolder inflates
 * the row, ViewHolder resolves its views once, and onBindHolder fills them for each position. Taps
 * on the appoint button go to a callback that setAppoint must install before any tap.
 */
package com.braderio.rebate.business.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.SaleProgressView
import com.braderio.rebate.entity.GoodEntity
import com.braderio.rebate.util.StringUtils
import com.braderio.util.UrlUtils
import java.util.Locale

class LimitAdapter(private val goods: List<GoodEntity>) : BaseAdapter<LimitAdapter.ViewHolder>() {

    /**
     * Takes the tapped good, the requested appointment value and the row position. It is lateinit,
     * so a tap before setAppoint throws UninitializedPropertyAccessException.
     */
    private lateinit var listen: (good: GoodEntity, appoint: Int, position: Int) -> Unit

    override fun getItemCount(): Int = goods.size

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val data = goods[position]
        ImageLoader.load(holder.ivCover, UrlUtils.fixUrl(data.img))
        holder.tvName.text = StringUtils.getGoodName(holder.tvName.context, data.title, data.laiyuan)
        // laiyuan 2 picks the tmall price label, and any other value picks the taobao label. Both
        // format beforePrice the same way.
        val tempPrice = if (data.laiyuan == 2) {
            String.format(holder.tvName.context.getString(R.string.label_tmall_price), data.beforePrice)
        } else {
            String.format(holder.tvName.context.getString(R.string.label_taobao_price), data.beforePrice)
        }
        holder.tvEarn.text = String.format(Locale.CHINA, holder.tvEarn.context.getString(R.string.label_order_assume), data.centCommission)
        holder.tvBeforePrice.text = tempPrice
        holder.tvDiscount.text = String.format(holder.tvDiscount.context.getString(R.string.label_price), data.countPrice)
        // tqgType 2 shows the appoint button in place of the progress bar. Every other value shows
        // the progress bar.
        if(data.tqgType!=2){
            holder.btnAppoint.visibility = View.GONE
            holder.psv.visibility = View.VISIBLE
        }else{
            holder.btnAppoint.visibility = View.VISIBLE
            holder.psv.visibility = View.GONE
        }
        // The coupon badge is hidden when the amount is zero or the good is tqgType 2. The
        // no-coupon branch below can hide it again.
        if(data.couponAmount==0||data.tqgType == 2){
            holder.tvCoupon.visibility = View.GONE
            holder.ivCoupon.visibility = View.GONE
        }else{
            holder.tvCoupon.text = String.format(holder.tvCoupon.context.getString(R.string.label_price), data.couponAmount.toString())
            holder.tvCoupon.visibility = View.VISIBLE
            holder.ivCoupon.visibility = View.VISIBLE
        }
        if (data.appointment == 0) {
            holder.btnAppoint.setBackgroundResource(R.drawable.shape_appoint_disable)
            holder.btnAppoint.text = holder.btnAppoint.context.getString(R.string.label_appointed)
        } else {
            holder.btnAppoint.setBackgroundResource(R.drawable.shape_appoint_able)
            holder.btnAppoint.text = holder.btnAppoint.context.getString(R.string.label_appoint)
        }
        // No coupons left: show a disabled label instead of the appoint button
        if (data.quan_surplus == 0) {
            // This block runs after the appointment styling, so it overrides that background and
            // text. It also forces the button visible, even for rows where tqgType is not 2.
            holder.btnAppoint.setBackgroundResource(0)
            holder.btnAppoint.setTextColor(Color.parseColor("#888888"))
            holder.btnAppoint.text = holder.btnAppoint.context.getString(R.string.label_none_coupon)
            holder.btnAppoint.setEnabled(false)
            holder.btnAppoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10F)
            holder.tvCoupon.visibility = View.GONE
            holder.ivCoupon.visibility = View.GONE
            holder.btnAppoint.visibility = View.VISIBLE
        } else {
            // Rows are recycled, so this branch restores the enabled state, size and colour that a
            // previous no-coupon row may have changed.
            holder.btnAppoint.setEnabled(true)
            holder.btnAppoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F)
            holder.btnAppoint.setTextColor(Color.parseColor("#ffffff"))
        }
        // Toggles the appointment state of the good
        holder.btnAppoint.setOnClickListener {
            // Guards taps while the button is disabled, so an empty stock never reaches the
            // callback.
            if (data.quan_surplus == 0) return@setOnClickListener
            // Sends the flipped value: 1 becomes 0 and anything else becomes 1. The position is
            // the one captured when this row was bound.
            listen.invoke(data, if (data.appointment == 1) 0 else 1, position)
        }
        if(data.tqgType!=2) {
            // Passes the total and the sold count. For example, total 100 with surplus 30 passes
            // 70 as sold.
            holder.psv.setSaleProgress(data.quan_total, data.quan_total - data.quan_surplus, data.dataId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself.
        return LayoutInflater.from(parent.context).inflate(R.layout.item_limit_good, parent, false).let { ViewHolder(it) }
    }

    fun setAppoint(listen: (good: GoodEntity, appoint: Int, position: Int) -> Unit) {
        this.listen = listen
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The !! assertions throw NullPointerException if the inflated layout lacks any of these
         * ids.
         */
        val tvName: TextView = item.findViewById<TextView>(R.id.tv_name_item_limit_good)!!
        val ivCover: ImageView = item.findViewById<ImageView>(R.id.iv_cover_item_limit_good)!!
        val tvBeforePrice: TextView = item.findViewById<TextView>(R.id.tv_price_before_item_limit_good)!!
        val tvCoupon: TextView = item.findViewById<TextView>(R.id.tv_coupon_item_limit_good)!!
        val tvDiscount: TextView = item.findViewById<TextView>(R.id.tv_price_item_limit_good)!!
        val ivCoupon: ImageView = item.findViewById<ImageView>(R.id.iv_coupon_item_limit_good)!!
        val btnAppoint: TextView = item.findViewById<TextView>(R.id.btn_appoint_limit_good)!!
        val psv: SaleProgressView = item.findViewById<SaleProgressView>(R.id.spv_item_limit_good)!!
        val tvEarn: TextView = item.findViewById<TextView>(R.id.tv_short_title_item_limit_good)!!
    }
}
