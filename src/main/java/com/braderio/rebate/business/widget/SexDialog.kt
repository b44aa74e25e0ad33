/*
 * Shows a full-screen dialog fragment offering male, female and cancel choices, and reports the
 * choice through a callback. newInstance and setListen are chained to create and configure it.
 * onCreateDialog supplies a title-less window with a transparent background that matches the
 * parent size, and onCreateView inflates the choice layout. onViewCreated then attaches the button
 * handlers once the synthetic view references can resolve. Every button dismisses the fragment.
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
import com.braderio.rebate.R
import kotlinx.android.synthetic.main.view_pre.*

class SexDialog : DialogFragment() {

    // setListen must be called before a male or female click; otherwise invoke throws
    // UninitializedPropertyAccessException. A fragment the system recreates through its
    // no-argument constructor comes back without this callback.
    private lateinit var listen: (Int) -> Unit

    companion object {

        fun newInstance(): SexDialog {

            return SexDialog()

        }

    }

    fun setListen(listen: (Int) -> Unit): SexDialog {
        this.listen = listen
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_pre, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initListen()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // This empty RelativeLayout only fills the dialog until DialogFragment sets the view from
        // onCreateView as the dialog's content.
        var root = RelativeLayout(activity)
        var lp = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT)
        root.layoutParams = lp

        var dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)

        // A transparent background plus MATCH_PARENT sizing lets the inflated layout cover the
        // whole screen with its own background.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        return dialog

    }

    // 1 = male, 2 = female
    private fun initListen() {
        // Cancel only dismisses, and the callback is never invoked.
        btn_cancel_view_pre.setOnClickListener {
            dismiss()
        }
        btn_female_view_pre.setOnClickListener {

            listen.invoke(2)
            dismiss()
        }
        btn_male_view_pre.setOnClickListener {

            listen.invoke(1)
            dismiss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
