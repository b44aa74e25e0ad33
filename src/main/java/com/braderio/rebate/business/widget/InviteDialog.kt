/*
 * Shows a full-screen invite layout that can be closed by its close icon or its background view,
 * or accepted to open a web page screen. Accepting launches that screen with fixed extras and then
 * closes the dialog. onCreateDialog only shapes the window, and all listeners are wired in
 * onViewCreated through initListen, after inflation.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds.ViewIds
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.util.requireView

class InviteDialog : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListen()
    }

    /**
     * Requests no title before the content is set, then makes the window transparent and
     * match-parent so the inflated layout covers the screen with its own backdrop.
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

    private fun initListen() {
        // The close icon and the background view both just dismiss, so tapping either closes the
        // invite without acting on it.
        requireView().findViewById<ImageView>(ViewIds.iv_close_view_invite)
            .setOnClickListener {
                dismiss()
            }
        // Passes the page title and address as extras under the keys title_txt and web_url, then
        // closes the dialog right after the launch.
        requireView().findViewById<TextView>(ViewIds.tv_join_view_invite).setOnClickListener {
            startActivity(
                Intent(context, CommonWebActivity::class.java)
                    .putExtra("title_txt", "")
                    .putExtra("web_url", "https://www.shop.example/activity/#/newPrize")
            )
            dismiss()
        }

        // Tapping the background view behind the content closes the dialog.
        requireView().findViewById<TextView>(ViewIds.tv_bg_view_invite).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = InviteDialog()
    }
}
