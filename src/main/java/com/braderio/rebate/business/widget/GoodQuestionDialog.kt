/*
 * Shows a full-screen question picker whose options are text views in an inflated layout. Each
 * option's label is stored by its view id, and a tap is routed by comparing that label with string
 * resources. The label matching tip_other_question opens feedback for a logged-in user and login
 * otherwise. The cancel label closes the dialog, and any other label goes to the callback set
 * through setListen. That callback must be set before a plain option is tapped, and the map is
 * filled only in onViewCreated.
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
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.me.FeedbackActivity
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.requireView

class GoodQuestionDialog : DialogFragment(), View.OnClickListener {
    /**
     * Because this is lateinit, calling it before setListen has run throws, so callers chain
     * setListen after newInstance before showing the dialog.
     */
    private lateinit var clickListen: (String?) -> Unit
    // Maps each option's view id to its label text
    private val tvMap = mutableMapOf<Int, String>()
    /**
     * Returns this so it can be chained, as in newInstance().setListen { label -> ... }.
     */
    fun setListen(clickListen: (String?) -> Unit): GoodQuestionDialog {
        this.clickListen = clickListen
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_question_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListen()
    }

    /**
     * Builds a bare, title-less dialog, and DialogFragment then sets the view from onCreateView as
     * its content in place of the placeholder RelativeLayout. The no-title feature must be
     * requested before setContentView. The transparent, match-parent window lets the inflated
     * layout fill the screen with its own backdrop.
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

    /**
     * Clears the map and refills it from the view now attached, so labels always reflect the
     * current layout text. It then registers this fragment as the click listener for all six
     * options.
     */
    private fun initListen() {
        this.tvMap.clear()

        this.tvMap[requireView().findViewById<TextView>(ViewIds.tv_coupon_view_question).id] =
            requireView().findViewById<TextView>(ViewIds.tv_coupon_view_question).text.toString()
        this.tvMap[requireView().findViewById<TextView>(ViewIds.tv_price_view_question).id] =
            requireView().findViewById<TextView>(ViewIds.tv_price_view_question).text.toString()
        this.tvMap[requireView().findViewById<TextView>(ViewIds.tv_pic_view_question).id] =
            requireView().findViewById<TextView>(ViewIds.tv_pic_view_question).text.toString()
        this.tvMap[requireView().findViewById<TextView>(ViewIds.tv_good_view_question).id] =
            requireView().findViewById<TextView>(ViewIds.tv_good_view_question).text.toString()
        this.tvMap[requireView().findViewById<TextView>(ViewIds.tv_other_view_question).id] =
            requireView().findViewById<TextView>(ViewIds.tv_other_view_question).text.toString()
        this.tvMap[requireView().findViewById<TextView>(ViewIds.tv_cancel_view_question).id] =
            requireView().findViewById<TextView>(ViewIds.tv_cancel_view_question).text.toString()
        requireView().findViewById<TextView>(ViewIds.tv_coupon_view_question).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_price_view_question).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_pic_view_question).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_good_view_question).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_other_view_question).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_cancel_view_question).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Routing depends on the layout text equaling the resource string exactly. For example,
        // tapping the view whose text matches tip_other_question while logged out opens login and
        // leaves the dialog open.
        if (tvMap[v!!.id] == getString(R.string.tip_other_question)) {
            if (UserZone.isLogin(context!!)) {
                startActivity(Intent(context, FeedbackActivity::class.java))
                dismiss()
            } else {
                startActivity(Intent(context, LoginActivity::class.java))
            }
        } else if (tvMap[v.id] == getString(R.string.label_cancel)) {
            dismiss()
        } else {

            // Any other option, such as the coupon one, hands its label text to the callback. The
            // dialog is not dismissed here, so the callback decides whether to close it.
            clickListen(tvMap[v.id])
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; callers attach the listener afterwards with setListen.
         */
        fun newInstance() = GoodQuestionDialog()
    }
}
