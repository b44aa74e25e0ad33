/*
 * Shows a full-screen prompt with two choices: one simply closes it, and the other opens the
 * search helper screen and then closes. The content comes from onCreateView, while onCreateDialog
 * only supplies a title-less, transparent, full-screen window for it. Listeners are attached in
 * onViewCreated, once the inflated layout exists.
 */
package com.braderio.rebate.business.widget

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.coupon.SearchHelperActivity
import com.braderio.rebate.util.requireView

class HelperDialog : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_search_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "later" choice only closes the dialog, with no other effect.
        requireView().findViewById<TextView>(ViewIds.tv_later_view_search_ad).setOnClickListener {
            dismiss()
        }
        // Starts the activity before dismissing, while the fragment is still attached and its
        // context is available.
        requireView().findViewById<TextView>(ViewIds.tv_now_view_search_ad).setOnClickListener {
            startActivity(Intent(context, SearchHelperActivity::class.java))
            dismiss()
        }
    }

    /**
     * No title is requested before content is set, as Android requires. The transparent,
     * match-parent window means only the inflated layout is visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewGroup = RelativeLayout(activity)
        viewGroup.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(viewGroup)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = HelperDialog()
    }
}
