/*
 * A prompt built by chaining setters on a new instance before it is shown. The setters only store
 * values in fields. onViewCreated applies them to the inflated view and wires both buttons to the
 * one listener.
 */
package com.braderio.rebate.business.widget

import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.braderio.rebate.R
import kotlinx.android.synthetic.main.view_prompt.*

/**
 * A prompt with an optional icon, a message and two buttons. The listener hears false when the
 * user confirms and true when the prompt is closed; either way it is dismissed. Setters given 0
 * keep the layout's own icon (none), colour and gravity.
 */
class PromptDialog : DialogFragment() {

    private var icon = 0
    private var message: CharSequence? = null
    private var titleColor = 0
    private var gravity = 0
    // One listener serves both buttons. setListen, setOnConfirm and setOnClose all replace it, so
    // only the last one set is called.
    private var listen: ((Boolean) -> Unit)? = null

    companion object {
        fun newInstance() = PromptDialog()

        fun builder() = PromptDialog()
    }

    // Each setter returns this dialog through apply, so the calls chain.
    fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

    fun setMessage(message: CharSequence) = apply { this.message = message }

    fun setContent(content: CharSequence) = setMessage(content)

    fun setTitleColor(@ColorInt titleColor: Int) = apply { this.titleColor = titleColor }

    fun setGravity(gravity: Int) = apply { this.gravity = gravity }

    fun setListen(listen: (Boolean) -> Unit) = apply { this.listen = listen }

    fun setOnConfirm(listen: (Boolean) -> Unit) = setListen(listen)

    fun setOnClose(listen: (Boolean) -> Unit) = setListen(listen)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_prompt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (icon != 0) {
            iv_icon_view_prompt.setImageResource(icon)
            iv_icon_view_prompt.visibility = View.VISIBLE
        }
        // Set even when no message was given, which leaves the text empty.
        tv_message_view_prompt.text = message
        if (titleColor != 0) tv_message_view_prompt.setTextColor(titleColor)
        if (gravity != 0) tv_message_view_prompt.gravity = gravity
        tv_cancel_view_prompt.setOnClickListener {
            // The listener runs before dismiss, while the dialog is still showing.
            listen?.invoke(true)
            dismiss()
        }
        tv_confirm_view_prompt.setOnClickListener {
            listen?.invoke(false)
            dismiss()
        }
    }
}
