/*
 * Fills each row of a list with one Broke: author name, time, share count, HTML reason text,
 * avatar, and a nested three-column picture grid. The host registers two callbacks, and row clicks
 * fire them. A share click passes the row position, and a picture click passes the row and picture
 * positions. Both callbacks are expected to be set before the user clicks.
 */
package com.braderio.rebate.business.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter
import com.braderio.rebate.R
import com.braderio.rebate.entity.Broke

class BrokeAdapter(private var brokes: List<Broke>) : BaseAdapter<BrokeAdapter.ViewHolder>() {
    private var listen: ((Int) -> Unit)? = null
    private var imgClick: ((Int, Int) -> Unit)? = null

    fun setShareListen(listen: ((Int) -> Unit)?) {
        this.listen = listen
    }

    fun setImgClickListen(imgClick: ((Int, Int) -> Unit)?) {
        this.imgClick = imgClick
    }

    override fun onBindHolder(holder: ViewHolder, outPosition: Int) {
        with(holder) {
            val broke = brokes[outPosition]
            tvName.text = broke.authorName
            tvDate.text = broke.addTime
            // The share count is substituted into the label_share_count string resource.
            tvCount.text = String.format(tvName.context.getString(R.string.label_share_count), broke.shareSum)
            tvContent.movementMethod = ScrollingMovementMethod.getInstance()
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            // Setting the HTML text is posted, so it runs on a later main-thread pass rather than
            // during the bind itself.
            tvContent.post {
                tvContent.text = Html.fromHtml(broke.recommendedReasons,null,null)
            }
            ImageLoader.load(ivHead, broke.authorLogo)

            // Every bind builds a fresh picture adapter and grid layout manager for this row's
            // images and goods detail.
            val pictureAdapter = PictureAdapter(broke.img, broke.goodDetail)
            rvImg.layoutManager = GridLayoutManager(rvImg.context, 3)
            rvImg.adapter = pictureAdapter
            // Nested scrolling is turned off so the inner grid does not take over scrolling from
            // the outer list.
            rvImg.isNestedScrollingEnabled = false

            tvShare.setOnClickListener {
                // A row with no goodDetail ignores share clicks. Otherwise its shareImg is copied
                // onto goodDetail before the listener receives the position captured at bind time.
                if (brokes[outPosition].goodDetail == null) {
                    return@setOnClickListener
                }
                brokes[outPosition].goodDetail?.shareImg = brokes[outPosition].shareImg
                listen!!.invoke(outPosition)
            }

            // first argument is the item position, second the clicked picture position
            pictureAdapter.setItemClickListener(object : BaseAdapter.ItemClickListener{
                override fun onClick(v: View?, position: Int) {
                    imgClick!!.invoke(outPosition,position)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return brokes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_broke, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are looked up once per holder, and any missing id throws at creation.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tv_name_item_broke)!!
        val ivHead = item.findViewById<ImageView>(R.id.iv_head_item_broke)!!
        val tvContent = item.findViewById<TextView>(R.id.tv_content_item_broke)!!
        val tvDate = item.findViewById<TextView>(R.id.tv_time_item_broke)!!
        val tvCount = item.findViewById<TextView>(R.id.tv_count_item_broke)!!
        val tvShare = item.findViewById<TextView>(R.id.tv_share_item_broke)!!
        val rvImg = item.findViewById<RecyclerView>(R.id.rv_pic_item_broke)!!
    }

}
