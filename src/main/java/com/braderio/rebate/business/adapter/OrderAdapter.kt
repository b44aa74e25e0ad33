/*
 * Binds one row per order: image, title, order number, paid fee, profit and creation time, the
 * middle three through string templates. A delete button shows only for state 3 and hands the
 * row's current adapter position to the listener given to setDeleteListener.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.braderio.base.ImageLoader
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.entity.Order

/**
 * Orders: goods, order number, paid money, expected profit and time; an invalid order (state 3)
 * can be deleted.
 */
class OrderAdapter(private val orders: ArrayList<Order>) : BaseRecyclerAdapter<OrderAdapter.ViewHolder>() {

    /**
     * Null until set; delete taps before then do nothing.
     */
    private var deleteListener: ((Int) -> Unit)? = null

    fun setDeleteListener(deleteListener: (Int) -> Unit) {
        this.deleteListener = deleteListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val order = orders[position]
        val context = holder.itemView.context
        ImageLoader.load(holder.ivImg, order.img)
        holder.tvTitle.text = order.title
        // Each label template takes its value through String.format, so its placeholder must suit
        // the type of the value passed in.
        holder.tvNo.text = String.format(context.getString(R.string.label_order_no), order.orderNo)
        holder.tvPay.text = String.format(context.getString(R.string.label_order_pay), order.realPayFee)
        holder.tvProfit.text = String.format(context.getString(R.string.label_order_profit), order.profit)
        holder.tvTime.text = order.createTime
        // Set on every bind, so a recycled row never keeps the button of an earlier order in state
        // 3.
        holder.btnDelete.visibility = if (order.state == 3) View.VISIBLE else View.GONE
        // adapterPosition is read at tap time, so the index stays right after rows above were
        // removed; it can be NO_POSITION (-1) while a layout is pending.
        holder.btnDelete.setOnClickListener { deleteListener?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = orders.size

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg: ImageView = item.findViewById(R.id.iv_img_item_order)
        val tvTitle: TextView = item.findViewById(R.id.tv_title_item_order)
        val tvNo: TextView = item.findViewById(R.id.tv_no_item_order)
        val tvPay: TextView = item.findViewById(R.id.tv_pay_item_order)
        val tvProfit: TextView = item.findViewById(R.id.tv_profit_item_order)
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_order)
        val btnDelete: Button = item.findViewById(R.id.btn_delete_item_order)
    }
}
