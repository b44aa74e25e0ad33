/*
 * Shows a full-screen dialog with camera, gallery and cancel buttons and reports the user's choice
 * to a callback. The caller creates it with newInstance(), attaches the callback with setListen,
 * then shows it. onCreateDialog builds the window, onCreateView inflates the layout, and
 * onViewCreated wires the buttons only if a callback is set. Camera passes cameraId (2) and
 * gallery passes galleryId (1); cancel just dismisses.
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
import android.widget.Button
import android.widget.RelativeLayout
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds
import com.braderio.rebate.util.requireView

class ChangeHeadDialog : DialogFragment() {

    /**
     * Set only through setListen. It lives in this field alone, so a recreated instance starts
     * without it.
     */
    private lateinit var listen: (Int) -> Unit

    companion object {
        /**
         * Codes passed to the callback: 1 means the gallery button, 2 means the camera button.
         */
        val galleryId = 1
        val cameraId = 2

        fun newInstance(): ChangeHeadDialog {
            return ChangeHeadDialog()
        }
    }


    /**
     * Returns this so it can be chained after newInstance(). Call it before the view is created or
     * the dialog closes itself.
     */
    fun setListen(listen: (Int) -> Unit): ChangeHeadDialog {
        this.listen = listen
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_head, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog the system restores (after a rotation) has no callback from its host, so it
        // closes.
        if (!::listen.isInitialized) {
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
        // The transparent window background lets the inflated layout's own background show.
        // setLayout is called after setContentView so the window fills the screen.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return dialog
    }

    private fun initListen() {

        requireView().findViewById<Button>(ResourceIds.ViewIds.btn_cancel_view_head)
                .setOnClickListener {
                    dismiss()
                }

        requireView().findViewById<Button>(ResourceIds.ViewIds.btn_cam_view_head).setOnClickListener {
            // The choice is delivered before dismiss, so the callback runs before the dialog
            // closes.
            listen(cameraId)
            dismiss()
        }

        requireView().findViewById<Button>(ResourceIds.ViewIds.btn_pic_view_head).setOnClickListener {
            listen(galleryId)
            dismiss()
        }
    }
}
