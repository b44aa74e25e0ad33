/*
 * Shows a full-screen ad image in a transparent dialog and reports how the user closed it. Callers
 * chain setListen and one setDetail on newInstance before showing it. onCreateDialog supplies the
 * borderless full-size window, and onCreateView inflates the ad layout. onViewCreated then loads
 * the image with Glide and wires both click handlers, and each handler notifies the listener and
 * dismisses.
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
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.braderio.rebate.R
import kotlinx.android.synthetic.main.view_ad.*

class AdDialog : DialogFragment() {

    // Must be set through setListen before either image is tapped, or the lateinit access throws.
    private lateinit var listenClosed: (Boolean) -> Unit
    // Zero means no local drawable was given, so initListen falls back to imgUrl.
    private var imgSrc: Int=0
    private var imgUrl: String=""

    companion object {
        fun newInstance() = AdDialog()
    }

    fun setListen(listenClosed: (Boolean) -> Unit): AdDialog {
        this.listenClosed = listenClosed
        return this
    }


    fun setDetail(imgSource: String): AdDialog {
        this.imgUrl = imgSource
        return this
    }


    fun setDetail(imgSource: Int): AdDialog {
        this.imgSrc = imgSource
        return this
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListen()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        root.layoutParams =
                ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        // The transparent background and full-size layout let the inflated ad view cover the
        // screen with no visible dialog background.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    private fun initListen() {
        // A local drawable resource takes precedence over the image URL
        if (imgSrc != 0) {
            Glide.with(this).load(imgSrc).into(iv_view_ad)
        } else {
            Glide.with(this).load(imgUrl).into(iv_view_ad)
        }
        iv_closed_view_ad.setOnClickListener {
            // Passes true for the close button, while the ad image click below passes false.
            listenClosed(true)
            dismiss()
        }
        iv_view_ad.setOnClickListener {
            listenClosed(false)
            dismiss()
        }
    }

}
