/*
 * Shows a preview of the share image for a Detail passed as a Serializable extra, and lets the
 * user save it to the public Pictures folder. The item is bound to a ShareView, which is captured
 * into bitmap after 300 ms and shown in the preview ImageView. Saving asks for storage permissions
 * first and then writes that same bitmap.
 */
package com.braderio.rebate.business.detail

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.braderio.base.ImageLoader
import com.braderio.base.ui.BaseActivity
import com.braderio.base.showR
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.ShareView
import com.braderio.rebate.entity.Detail
import java.io.File

/**
 * <p>ShareDetailActivity
 *
 * 分享-图片预览与保存
 */
class ShareDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_detail)
        good = intent.getSerializableExtra("good_detail") as Detail
        findViewById<ShareView>(R.id.sv_img_activity_share_detail).setGood(good)
        showLoading()
        //延迟加载绘制网络图片部分
        findViewById<ImageView>(R.id.iv_image_share_detail).postDelayed({
            bitmap = ImageSaver.loadBitmapFromView(findViewById(R.id.sv_img_activity_share_detail))
            ImageLoader.loadObject(findViewById(R.id.iv_image_share_detail), bitmap)
            hideLoading()
        }, 300)
        // Tapping the preview closes the screen.
        findViewById<ImageView>(R.id.iv_image_share_detail).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_save_activity_share_detail).setOnClickListener {
            findViewById<ImageView>(R.id.iv_image_share_detail).post {
                //保存图片前 先检查是否有读写SD卡权限后  保存到“手机空间/Pictures”
                initPermission()
            }
        }
    }

    private fun initPermission() {
        RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        saveImages()
                    } else {
                        showR(R.string.permission_denied)
                    }
                }
    }

    private fun saveImages() {
        try {
            // The file name is the current time in milliseconds with a .png suffix, so repeated
            // saves create separate files.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.png")
            ImageSaver.saveImage(bitmap, file)
            showR(R.string.save_success)
            // The scan broadcast lets the gallery index the new file; it is sent only after
            // saveImage returns without throwing.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        } catch (e: Exception) {
            // Any exception shows the failure message, including a save tapped before the delayed
            // capture has set bitmap.
            showR(R.string.save_failed)
        }

    }

    private lateinit var bitmap: Bitmap
    private lateinit var good: Detail
}
