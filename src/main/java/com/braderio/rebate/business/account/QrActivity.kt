/*
 * Scans a QR code, either live through the camera or from a picture picked in the gallery, and
 * returns the decoded text to the calling activity. On startup it asks for camera and storage
 * permissions, and it builds the capture fragment and the gallery click handler only after they
 * are granted. If they are refused, it shows a toast and closes. Both the camera fragment and
 * gallery decoding report through the shared analyzeCallback, which packs a result type and a text
 * and then finishes the activity.
 */
package com.braderio.rebate.business.account

import io.reactivex.functions.Consumer
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.LinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.util.ImageUtils

class QrActivity : BaseActivity() {
    private lateinit var captureFragment: CaptureFragment

    companion object {
        const val SCAN_CODE = 1002
        /**
         * Request code for the gallery pick, matched again in onActivityResult.
         */
        const val REQUEST_IMAGE = 112
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)
        // Views that depend on the camera are not set up here; initView runs later, from the
        // permission callback.
        initPermission()
        val bar: CommonTitleBar = findViewById(ResourceIds.ViewIds.title_activity_qr)
        bar.leftImageButton.setOnClickListener {
            finish()
        }
    }

    private fun initPermission(){
        RxPermissions(this).apply {
            this
                .request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe(Consumer{ isGranted ->
                    if(isGranted){
                        // RxPermissions emits one combined boolean for the three permissions, so
                        // this branch runs only when all of them are granted.
                        initView()
                    }else{
                        ToastUtils.showResource(R.string.permission_denied)
                        finish()
                    }
                })
        }
    }

    private fun initView() {
        captureFragment = CaptureFragment()
            .also {
                // The layout and callback are attached before the fragment is committed, so the
                // first camera frame already reports to analyzeCallback.
                CodeUtils.setFragmentArgs(it, R.layout.qr_camera)
                it.setAnalyzeCallback(analyzeCallback)
            }

        // 显示二维码扫描界面
        supportFragmentManager.beginTransaction().replace(R.id.container_activity_qr, captureFragment).commit()

        // 相册扫描
        findViewById<LinearLayout>(ResourceIds.ViewIds.ll_scan_activity_qr).setOnClickListener {
            scanFromPic()
        }
    }

    /**
     * 从相册扫描
     */
    private fun scanFromPic(){
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked; the data?.apply below skips the branch when no Intent comes
        // back.
        when(requestCode){
            REQUEST_IMAGE -> {
                data?.apply {
                    val uri = data?.data
                    try {
                        // A decoded gallery image goes through the same callback as a camera scan,
                        // so it also finishes the activity. Exceptions from loading or decoding
                        // are only printed, and the screen stays open.
                        CodeUtils.analyzeBitmap(ImageUtils.getBitmapFromUri(this@QrActivity, uri), analyzeCallback)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /*扫描结果回调*/
    private val analyzeCallback = object  : CodeUtils.AnalyzeCallback{
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            Intent().apply {
                val bundle = Bundle().apply {
                    // Type 1 marks a successful decode, and result_string carries the text.
                    putInt("result_type", 1)
                    putString("result_string", result)
                }
                putExtras(bundle)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }

        // Failure also returns RESULT_OK, so callers must tell it apart by result_type 2 and an
        // empty result_string.
        override fun onAnalyzeFailed() {
            Intent().apply {
                val bundle = Bundle().apply {
                    putInt("result_type", 2)
                    putString("result_string", "")
                }
                putExtras(bundle)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
    }
}
