/*
 * Collects a written feedback text plus up to four picked images and submits them. The picked
 * paths live in the images list, which the adapter displays by reference and which ends in an
 * empty-string placeholder for the add tile until four real paths are present. On submit,
 * upContent uploads each real image as a Base64 string and gathers the returned URLs into urls.
 * Once every upload has answered, it hands off to upFeedback, which sends the text with the joined
 * URLs and closes the screen on success.
 */
package com.braderio.rebate.business.me

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.FeedbackAdapter
import com.braderio.rebate.business.settings.SettingViewModel
import com.braderio.rebate.business.widget.SpaceItemDecoration
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import com.braderio.util.DensityUtil
import com.braderio.util.ImageUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_feedback.*
import java.util.Locale

class FeedbackActivity : TitleBarActivity() {
    private lateinit var meViewModel: MeViewModel
    private lateinit var settingViewModel: SettingViewModel
    private lateinit var adapter: FeedbackAdapter
    /**
     * Request code that onActivityResult matches to recognise the gallery pick started from the
     * add tile.
     */
    private val REQUEST_IMAGE = 112
    /**
     * FeedbackAdapter holds this same list, so changes here only show after notifyDataSetChanged,
     * which updateImageList calls.
     */
    private var images = ArrayList<String>()
    /**
     * URLs returned by image uploads, in the order they answer; cleared at the start of each
     * submit so a retry starts empty.
     */
    private var urls = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        setTitle(R.string.tab_advice)
        initAdapter()
        initListen()
    }

    private fun initListen() {
        btn_login_activity_feedback.setOnClickListener {
            if (TextUtils.isEmpty(et_activity_feedback.text)) {
                ToastUtils.showResource(R.string.label_please_input_feedback)
                return@setOnClickListener
            }
            upContent()

        }
        et_activity_feedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Shows how many of the 200 characters remain, e.g. 15 typed characters gives 185.
                tv_limit_activity_feedback.text = String.format(
                        Locale.CHINA,
                        getString(R.string.tip_input_limit),
                        200 - editable!!.length
                )
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })


    }

    private fun upContent() {
        var size = images.size
        println(size)
        urls.clear()
        showLoading( getString(R.string.uploading))
        // Size 1 means only the placeholder is present, so there is nothing to upload and the
        // feedback goes straight out with an empty URL string.
        if (images.size == 1) {
            upFeedback()
        } else {
            // Only the real images are uploaded, and the completion check compares against them;
            // the placeholder stays, so a submit that fails can be made again with the images.
            val paths = images.filter { it.isNotEmpty() }
            for (path in paths) {
                // Each real path goes through ImageUtils.compress with 800 and 800 before Base64
                // encoding, and each upload is subscribed on its own, so answers may arrive in any
                // order.
                var imageBase64 = ImageUtils.encodeBase64(ImageUtils.compress(path, 800, 800))
                settingViewModel.uploadImage(
                        imageBase64
                ).autoDispose(this).subscribeProxy(
                        Consumer<Response<String>> {
                            urls.add(it.data)
                            if (paths.size == urls.size) {
                                upFeedback()
                            }
                        },
                        Consumer {
                            // A failed upload only hides the loading view; urls then never reaches
                            // paths.size, so upFeedback is not called and the user has to submit
                            // again.
                            dismissLoading()
                        }
                )
            }

        }
    }

    private fun upFeedback() {
        // Puts a comma after every URL, e.g. two uploads give "a,b," while no uploads give an
        // empty string.
        var buffer = StringBuffer()
        for (url in urls) {
            buffer.append(url)
            buffer.append(",")
        }
        meViewModel.feedback(
                et_activity_feedback.text.toString(),
                buffer.toString(),
                "",
                1
        ).autoDispose(this).subscribeProxy(
                Consumer<Response<Any>> {
                    dismissLoading()
                    ToastUtils.showResource(R.string.label_feedback_success)
                    finish()
                }
                ,
                Consumer<Throwable> {
                    // On failure the screen stays open with the text and images kept, so the same
                    // content can be sent again.
                    ToastUtils.showResource(R.string.label_feedback_failed)
                    dismissLoading()
                }
        )
    }

    private fun initAdapter() {
        adapter = FeedbackAdapter(images)
        updateImageList()
        rv_image_activity_feedback.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_image_activity_feedback.adapter = adapter
        rv_image_activity_feedback.addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(this, 11f), 0, 0, 0))

        adapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onClick(view: View, position: Int) {
                // The add tile is the last position and only exists while the placeholder is in
                // the list; any other tap opens a preview of that image path.
                if (position == images.size - 1 && images.contains("")) {
                    val intent = Intent()
                    /* 开启Pictures画面Type设定为image */
                    intent.action = Intent.ACTION_PICK
                    intent.type = "image/*"
                    startActivityForResult(intent, REQUEST_IMAGE)
                } else {
                    startActivity(
                            Intent(this@FeedbackActivity, ShowImageActivity::class.java).putExtra(ShowImageActivity.IMAGES, images[position])
                    )
                }


            }


        })
        adapter.setRemoveListener {
            // Removes by value, taking the first entry equal to the tapped path; updateImageList
            // then puts the placeholder back if it had been dropped at the limit.
            images.remove(images[it])
            updateImageList()
        }
    }

    /* 空字符串是列表末尾“添加图片”的占位项 */
    private fun updateImageList() {
        // Caps the list at four images: picking the fourth gives [a,b,c,d,""], size 5, and the
        // placeholder is dropped; removing one later brings it back at the end.
        if (images.size == 5) {
            images.remove("")
        } else if (!images.contains("")) {
            images.add(images.size, "")
        }
        adapter.notifyDataSetChanged()

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        if (requestCode == REQUEST_IMAGE) {
            if (result != null) {
                val uri = result.data
                try {
                    // Inserts before the trailing placeholder so the add tile stays last. A null
                    // result is skipped, and a path lookup that throws is caught, leaving the list
                    // unchanged.
                    images.add(images.size - 1, ImageUtils.getPath(this, uri))
                    updateImageList()
                } catch (e: Exception) {
                    println("获取异常")
                }

            }
        }


    }
}
