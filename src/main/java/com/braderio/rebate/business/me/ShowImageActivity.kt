/*
 * Shows one image whose address arrives in the IMAGES string extra, and closes when the image is
 * tapped.
 */
package com.braderio.rebate.business.me

import android.os.Bundle
import com.braderio.base.ImageLoader
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import kotlinx.android.synthetic.main.activity_show_image.*

class ShowImageActivity : BaseActivity() {
    companion object {
        val IMAGES = "image"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_image)
        // The extra is read under the key IMAGES, whose value is "image".
        ImageLoader.load(iv_activity_show_image, intent.getStringExtra(IMAGES))
        iv_activity_show_image.setOnClickListener {
            finish()
        }
    }
}
