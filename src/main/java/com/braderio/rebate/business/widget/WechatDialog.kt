/*
 * Shows a full-screen dialog holding one image loaded by Glide, plus a close icon, and reports
 * which of the two was tapped. The caller chains newInstance(), setListen and one setDetail
 * overload before showing it. onViewCreated checks that the callback exists, then initListen loads
 * the image and wires both taps. Each tap reports to the callback and then dismisses.
 */
package com.braderio.rebate.business.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.util.requireView

class WechatDialog : DialogFragment() {

    /**
     * Receives true when the close icon is tapped and false when the image itself is tapped.
     */
    private lateinit var listenClosed: (Boolean) -> Unit
    private var imgUrl = ""
    /**
     * Zero means no resource was given; Android never assigns 0 as a resource id.
     */
    private var imgSrc = 0

    companion object {

        fun newInstance(): WechatDialog {
            return WechatDialog()
        }
    }


    fun setListen(listenClosed: (Boolean) -> Unit):WechatDialog {
        this.listenClosed = listenClosed
        return this
    }

    /**
     * Both overloads can be called. The Int one wins at load time whenever it is non-zero, so
     * setDetail("…").setDetail(R.drawable.x) shows the drawable.
     */
    fun setDetail(imgSource: String):WechatDialog{
        imgUrl=imgSource
        return this
    }

    fun setDetail(imgSource:Int):WechatDialog{
        this.imgSrc=imgSource
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_wechat_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog the system restores (after a rotation) has neither the host's callback nor the
        // image, so it closes.
        if (!::listenClosed.isInitialized) {
            dismiss()
            return
        }
        initListen()
    }

    // Full-screen, untitled dialog with a transparent background
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(requireContext())
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog =
                android.app.Dialog(requireContext()).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(root)
                }
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return dialog
    }

    private fun initListen() {
        // The choice is made once, when the view is created; changing the detail later does not
        // reload the image.
        if (imgSrc != 0) {
            // Glide.with(this) ties the request to this fragment's lifecycle, so the load stops
            // when the dialog is destroyed.
            Glide.with(this)
                    .load(imgSrc)
                    .into(requireView().findViewById<ImageView>(ResourceIds.ViewIds.iv_view_wechat_ad))
        } else {
            Glide.with(this)
                    .load(imgUrl)
                    .into(requireView().findViewById<ImageView>(ResourceIds.ViewIds.iv_view_wechat_ad))
        }

        // The callback gets true here and then the dialog closes.
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.iv_closed_view_wechat_ad).setOnClickListener {
            listenClosed(true)
            dismiss()
        }

        // Tapping the image itself reports false, which lets the caller tell it apart from
        // closing.
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.iv_view_wechat_ad).setOnClickListener {
            listenClosed(false)
            dismiss()
        }
    }
}
