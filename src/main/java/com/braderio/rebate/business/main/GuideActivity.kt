/*
 * Shows a full-screen, four-page image guide on first launch and otherwise forwards straight to
 * MainActivity. onCreate reads the sp_first_run preference, prepares the window, warns when
 * offline, then calls initGuide. initGuide fills the banner from two parallel drawable lists that
 * GuideBannerAdapter draws page by page, and a click on the last page opens MainActivity.
 */
package com.braderio.rebate.business.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.util.NetworkUtils
import com.braderio.util.Prefs
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * 引导页
 */
class GuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher: the guide is for the first run only (MainActivity clears sp_first_run).
        if (!Prefs.getBoolean(this, "sp_first_run", true)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_guide)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The network check only shows a toast; the guide is still shown offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(R.string.please_check_network)
        }
        initGuide()
    }

    private fun initGuide() {
        // guideList holds the background images and title holds the caption images; both lists
        // must stay the same length and order, since the adapter reads both by the same position.
        val guideList = ArrayList<Int>()
        val title = ArrayList<Int>()
        guideList.add(R.drawable.ic_guide_1)
        guideList.add(R.drawable.ic_guide_2)
        guideList.add(R.drawable.ic_guide_3)
        guideList.add(R.drawable.ic_guide_4)
        title.add(R.drawable.ic_guide_txt_1)
        title.add(R.drawable.ic_guide_txt_2)
        title.add(R.drawable.ic_guide_txt_3)
        title.add(R.drawable.ic_guide_txt_4)
        // guideList is passed as the model list, so its size sets the page count (4). The adapter
        // ignores the model and indexes its own lists instead.
        banner_activity_guide.setData(R.layout.view_guide_image, guideList, null)
        banner_activity_guide.setAdapter(GuideBannerAdapter(guideList, title))
        //进入主页
        banner_activity_guide.setDelegate { _, _, _, position ->
            if (position == 3) {
                // Only a click on index 3, the fourth and last page, leaves the guide; clicks on
                // earlier pages do nothing.
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    // For page position p, this loads imageList[p] into the main image and txtImageList[p] into
    // the caption image. A list shorter than the banner's page count would throw on the missing
    // index.
    class GuideBannerAdapter(private val imageList: ArrayList<Int>, private val txtImageList: ArrayList<Int>) : BGABanner.Adapter<View, Any> {
        override fun fillBannerItem(banner: BGABanner, itemView: View, model: Any?, position: Int) {
            val imageView = itemView.findViewById<ImageView>(R.id.iv_view_guide_image)
            val txtImageView = itemView.findViewById<ImageView>(R.id.txt_view_guide_image)
            ImageLoader.loadResource(imageView, imageList[position])
            ImageLoader.loadResource(txtImageView, txtImageList[position])
        }
    }
}
