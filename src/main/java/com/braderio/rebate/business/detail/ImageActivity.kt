/*
 * Full-screen pager for browsing and saving a list of images. The caller passes the image URLs and
 * a starting position as intent extras. onCreate builds one PhotoFragment per URL into fragments,
 * and PhotoAdapter serves pages from that same list. The page listener keeps index on the visible
 * page and keeps the counter text in step with it. The save button goes through a storage
 * permission request first. Only after that is granted does saveImages hand the current URL to
 * ImageSaver, which writes the file and triggers a media scan on success.
 */
package com.braderio.rebate.business.detail

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.WindowManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import kotlinx.android.synthetic.main.activity_image.*
import java.io.File
import java.util.Locale

class ImageActivity : BaseActivity() {

    private lateinit var images: ArrayList<String>

    var index: Int = -1

    var fragments: MutableList<Fragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_image)
        //设置全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        images = intent.getStringArrayListExtra(IMAGES)
        index = intent.getIntExtra(INDEX, -1)
        // With no start position or no images, the screen stays empty, and no adapter or save
        // handler is attached.
        if (index == -1 || images.isEmpty()) return
        for (image in images) {
            fragments.add(PhotoFragment.newInstance(image))
        }
        // fragments must be filled before the adapter is set, because getItem and getCount read it
        // directly.
        vp_activity_image.adapter = PhotoAdapter(supportFragmentManager)
        vp_activity_image.currentItem = index
        vp_activity_image.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // index tracks the visible page so that saveImages picks the right URL. The
                // counter is one-based, so page 0 of 4 shows 1 and 4.
                index = position
                tv_tip_activity_image.text = String.format(Locale.CHINA, this@ImageActivity.getString(R.string.tip_photo_view), position + 1, images.size)
            }
        })

        // This sets the first counter text, since onPageSelected does not fire for the starting
        // page. With index 2 and 5 images it shows 3 and 5.
        tv_tip_activity_image.text = String.format(Locale.CHINA, this.getString(R.string.tip_photo_view), index + 1, images.size)
        iv_save_activity_image.setOnClickListener {
            initPermission()
        }
    }

    /**
     * 动态权限申请
     */
    private fun initPermission() {
        // Both read and write storage permissions are requested together, and the result is true
        // only if every one is granted.
        RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted)
                        saveImages()
                    else
                        ToastUtils.showResource(R.string.permission_denied)
                }
    }

    private fun saveImages() {
        // The file goes into the public Pictures folder, named by the current time in milliseconds
        // with a png suffix, so each save gets a new name.
        ImageSaver.loadImage(images[index], File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.png"))
        ImageSaver.setListen { result, file ->
            if (result) {
                ToastUtils.showResource(R.string.save_success)
                // The media scan broadcast lets the gallery pick up the new file.
                this@ImageActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            } else {
                ToastUtils.showResource(R.string.save_failed)
            }
        }
    }

    companion object {
        val IMAGES = "images"

        val INDEX = "index"

        // The names the detail screens and WebFragment pass the extras under.
        val KEY_IMAGES = IMAGES
        val KEY_POSITION = INDEX
        fun getImagesKey() = IMAGES
        fun getIndexKey() = INDEX
    }

    inner class PhotoAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
