/*
 * Adapts a mutable list of collected Detail goods into swipeable RecyclerView rows, each built
 * from the item_collect layout. Every row's SlideLayout reports open and close changes to one
 * shared SlideLayoutManager, which can close the other open rows. The open state is also saved on
 * the Detail so recycled rows come back right. In edit mode swiping is disabled, a check marker
 * shows, and taps toggle selection. Otherwise taps close an open menu or start a detail screen.
 * Delete, share and selection are passed out through callbacks set by the caller.
 */
package com.braderio.rebate.business.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter
import com.braderio.rebate.R
import com.braderio.rebate.business.collect.SimilarActivity
import com.braderio.rebate.business.detail.DetailActivity
import com.braderio.rebate.business.detail.LimitDetailActivity
import com.braderio.rebate.business.limit.LimitFragment
import com.braderio.rebate.business.widget.SlideLayout
import com.braderio.rebate.business.widget.SlideLayoutManager
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.util.StringUtils
import com.braderio.util.UrlUtils
import java.io.Serializable
import java.util.Locale

/**
 * The list reference is kept, not copied, so removals made by the delete button also change the
 * caller's list.
 */
class CollectedAdapter(private var goods: MutableList<Detail>) : BaseAdapter<CollectedAdapter.ViewHolder>() {
    /**
     * Read only during binding, so a change shows only on rows that are bound again afterwards.
     */
    var isEdit = false

    /**
     * Called with !! in edit mode, so it must be set before the user can tap a row while isEdit is
     * true.
     */
    private var listen: ((position: Int) -> Unit)? = null

    /**
     * One instance for all rows, which lets closeOthers reach rows other than the one being
     * swiped.
     */
    private val manager: SlideLayoutManager = SlideLayoutManager()
    private var deleteListen: ((Detail) -> Unit)? = null
    private var shareListen: ((Detail) -> Unit)? = null

    fun setListen(listen: (position: Int) -> Unit) {
        this.listen = listen
    }

    fun setDeleteListen(deleteListen: (Detail) -> Unit) {
        this.deleteListen = deleteListen
    }

    fun setShareListen(shareListen: (Detail) -> Unit) {
        this.shareListen = shareListen
    }

    override fun onBindHolder(holder: CollectedAdapter.ViewHolder, position: Int) {
        val good = goods[position]

        // Swiping is allowed only outside edit mode.
        holder.slMenu.setEnable(!isEdit)
        // Recycled holders may hold another item's slide state, so the state saved on this Detail
        // is applied again.
        holder.slMenu.setOpen(good.isOpen, false)

        //通过这个回调与layoutManager关联在一起
        holder.slMenu.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener {
            override fun onStateChanged(layout: SlideLayout?, isOpen: Boolean) {
                // Saved on the model so a later bind of this item restores the same open state.
                good.isOpen = isOpen
                manager.setRegistered(layout, isOpen)
            }

            // The result of closeOthers decides whether this layout's switch is intercepted.
            override fun interceptSwitch(layout: SlideLayout?): Boolean {
                return manager.closeOthers(layout)
            }
        })

        // The captured position is the one at bind time, and removal goes by object rather than by
        // index.
        holder.tvDelete.setOnClickListener {
            holder.slMenu.close()
            goods.remove(good)
            notifyItemRemoved(position)
            // Rebinds every row from the removed index onward so their click handlers get fresh
            // positions. For example, deleting row 2 of 5 leaves 4 items, and rows 2 and 3 rebind
            // with their new indexes.
            notifyItemRangeChanged(position, goods.size)
            // Runs after removal, so the callback gets an item that is no longer in the list.
            deleteListen?.invoke(good)
        }

        holder.tvName.text = good.title


        //是否编辑状态,设置选中状态
        holder.cbChose.setImageResource(if (good.isChecked) R.drawable.ic_collect_checked else R.drawable.ic_collect_unchecked)
        // The menu layout and the whole row both go through checkOn, so a tap on either behaves
        // the same.
        holder.slMenu.setOnClickListener {
            checkOn(position, good, holder)
        }
        holder.itemView.setOnClickListener {
            checkOn(position, good, holder)
        }
        holder.rlChose.visibility = if (isEdit) View.VISIBLE else View.GONE

        //设置good信息
        holder.tvName.text = StringUtils.getGoodName(holder.tvName.context, good.title, good.laiyuanType)
        // A laiyuanType of 2 uses the label_tmall_price format, and any other value uses
        // label_taobao_price.
        holder.tvBeforePrice.text = if (good.laiyuanType == 2) {
            holder.tvName.context.getString(R.string.label_tmall_price).format(good.beforePrice)
        } else {
            holder.tvName.context.getString(R.string.label_taobao_price).format(good.beforePrice)
        }
        holder.tvDiscount.text = holder.tvDiscount.context.getString(R.string.label_price).format(good.countPrice)

        if (good.isSamePrice) {//是否显示原价
            // INVISIBLE rather than GONE keeps the space the original price takes, so the row
            // layout does not shift.
            holder.tvBeforePrice.visibility = View.INVISIBLE
        } else {
            holder.tvBeforePrice.visibility = View.VISIBLE
        }
        // A zero coupon hides both the text and its icon, and frees their space.
        if (good.couponAmount == 0) {//优惠卷相关显示
            holder.tvCoupon.visibility = View.GONE
            holder.ivCoupon.visibility = View.GONE
        } else {
            holder.tvCoupon.visibility = View.VISIBLE
            holder.ivCoupon.visibility = View.VISIBLE
            holder.tvCoupon.text = holder.tvCoupon.context.getString(R.string.label_price).format(good.couponAmount.toString())
        }
        holder.tvEarn.text = String.format(Locale.CHINA, holder.tvEarn.context.getString(R.string.label_order_assume), good.centCommission)
        // The image URL goes through UrlUtils.fixUrl before it is loaded.
        ImageLoader.load(holder.ivCover, UrlUtils.fixUrl(good.img))
        holder.tvVolume.text = good.getVolumeStr(holder.tvVolume.context)
        holder.tvShare.setOnClickListener {
            shareListen?.invoke(good)
        }
        holder.tvLike.setOnClickListener {
            // The cast to Serializable throws at runtime if Detail does not implement it.
            holder.tvLike.context.startActivity(Intent(holder.tvLike.context, SimilarActivity::class.java).putExtra("good_detail", good as Serializable))
        }
    }

    /**
     * In edit mode this only flips isChecked and reports the position. It does not redraw the
     * check icon. Outside edit mode, a first tap on an open row just closes its menu.
     */
    private fun checkOn(position: Int, good: Detail, holder: ViewHolder) {
        if (isEdit) {
            good.isChecked = !good.isChecked
            listen!!(position)
        } else {
            if (holder.slMenu.isOpened) {
                holder.slMenu.setOpen(false, false)
                return
            }
            val context = holder.itemView.context
            // TextUtils.isEmpty is true for both null and "". Goods without a start time open
            // DetailActivity, and the rest open LimitDetailActivity with their limit fields.
            if (TextUtils.isEmpty(good.start_time)) {
                context.startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("open_type", false)
                        .putExtra("good_id", good.dataId))
            } else {
                context.startActivity(Intent(context, LimitDetailActivity::class.java)
                        .putExtra("limit_type", good.limitType)
                        .putExtra("limit_is_appointment", good.appointment)
                        .putExtra("good_id", good.dataId)
                        .putExtra(LimitFragment.SEARCH_TIME, good.start_time))
            }

        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_collect, parent, false))
    }

    /**
     * Views are looked up once per holder. The !! throws if item_collect lacks any of these ids.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById<TextView>(R.id.tv_name_item_collect)!!
        val rlChose: RelativeLayout = item.findViewById<RelativeLayout>(R.id.rl_chose_item_collect)!!
        val cbChose: ImageView = item.findViewById<ImageView>(R.id.iv_chose_item_collect)!!
        val ivCover: ImageView = item.findViewById<ImageView>(R.id.iv_cover_item_collect)!!
        val tvBeforePrice: TextView = item.findViewById<TextView>(R.id.tv_price_before_item_collect)!!
        val tvCoupon: TextView = item.findViewById<TextView>(R.id.tv_coupon_item_collect)!!
        val tvDiscount: TextView = item.findViewById<TextView>(R.id.tv_price_item_collect)!!
        val ivCoupon: ImageView = item.findViewById<ImageView>(R.id.iv_coupon_item_collect)!!
        val tvEarn: TextView = item.findViewById<TextView>(R.id.tv_earn_item_collect)!!
        val tvVolume: TextView = item.findViewById<TextView>(R.id.tv_count_item_collect)!!
        val tvDelete: TextView = item.findViewById<TextView>(R.id.tv_cancel_item_collect)!!
        val slMenu: SlideLayout = item.findViewById<SlideLayout>(R.id.sl_item_collect)!!
        val tvLike: TextView = item.findViewById<TextView>(R.id.tv_like_item_collect)!!
        val tvShare: TextView = item.findViewById<TextView>(R.id.tv_share_item_collect)!!
    }
}
