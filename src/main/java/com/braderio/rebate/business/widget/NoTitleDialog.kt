/*
 * Builds a title-less AlertDialog with one message and up to two text buttons. Chained Builder
 * setters collect text, colours and click callbacks, and create() applies them all at once. Each
 * setter stores a value and returns the same Builder. The resource-id overloads resolve text
 * through the context, and the colour-string overloads parse the colour, both when the setter is
 * called. create() inflates the layout, hides any part whose text is null or empty, applies only
 * the colours that were set, and wires each button so its callback can keep the dialog open.
 */
package com.braderio.rebate.business.widget

import android.content.Context
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.braderio.rebate.R

/**
 * NoTitleDialog holds no state of its own; all configuration and construction live in the nested
 * Builder.
 */
class NoTitleDialog {

    class Builder(private val context: Context) {

        private var title: String? = null
        private var content: String? = null
        private var cancel: String? = null
        private var confirm: String? = null

        /**
         * Each colour stays null until a setter is called, and create() only overrides the
         * layout's own text colour when it is non-null.
         */
        private var titleColor: Int? = null
        private var contentColor: Int? = null
        private var cancelColor: Int? = null
        private var confirmColor: Int? = null

        /**
         * Passed to AlertDialog.Builder.setCancelable. It is false by default, so back presses and
         * outside taps don't close the dialog unless it is enabled.
         */
        private var cancelAble = false

        /**
         * leftListen serves the cancel button and rightListen the confirm button. When one is
         * null, clicking its button simply dismisses the dialog.
         */
        private var leftListen: (() -> Boolean)? = null
        private var rightListen: (() -> Boolean)? = null

        fun setTitle(text: String): Builder {
            this.title = text
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        /**
         * contentId must name a string resource, because getString throws
         * Resources.NotFoundException for an unknown id.
         */
        fun setContent(contentId: Int): Builder {
            this.content = context.getString(contentId)
            return this
        }

        fun setContentColor(textColorId: Int): NoTitleDialog.Builder {
            this.contentColor = textColorId
            return this
        }

        /**
         * Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException on
         * a malformed string, here at setter time rather than in create().
         */
        fun setContentColor(textColor: String): NoTitleDialog.Builder {
            this.contentColor = Color.parseColor(textColor)
            return this
        }

        fun setCancel(cancelText: String): Builder {
            this.cancel = cancelText
            return this
        }

        fun setCancel(cancelText: Int): Builder {
            this.cancel = context.getString(cancelText)
            return this
        }

        fun setCancelColor(cancelColor: Int): NoTitleDialog.Builder {
            this.cancelColor = cancelColor
            return this
        }

        fun setCancelColor(cancelColor: String): NoTitleDialog.Builder {
            this.cancelColor = Color.parseColor(cancelColor)
            return this
        }

        fun setConfirm(confirmText: String): Builder {
            this.confirm = confirmText
            return this
        }

        fun setConfirm(confirmText: Int): Builder {
            this.confirm = context.getString(confirmText)
            return this
        }

        fun setConfirmColor(confirmColor: Int): NoTitleDialog.Builder {
            this.confirmColor = confirmColor
            return this
        }

        fun setConfirmColor(confirmColor: String): NoTitleDialog.Builder {
            this.confirmColor = Color.parseColor(confirmColor)
            return this
        }

        fun setCanceListen(cancelListen: () -> Boolean): Builder {
            this.leftListen = cancelListen
            return this
        }

        fun setConfirmListen(confirmListen: () -> Boolean): Builder {
            this.rightListen = confirmListen
            return this
        }

        fun setCancelAble(cancelAble: Boolean): Builder {
            this.cancelAble = cancelAble
            return this
        }

        fun create(): AlertDialog {

            var view = LayoutInflater.from(context)
                    .inflate(R.layout.no_title_dialog, null)

            val leftBtn: TextView = view.findViewById(R.id.tv_cancel_no_title_dialog)
            val rightBtn: TextView = view.findViewById(R.id.tv_confirm_no_title_dialog)
            val tvContent: TextView = view.findViewById(R.id.tv_content_no_title_dialog)
            val tvLine: TextView = view.findViewById(R.id.tv_line2_no_title_dialog)

            // The dialog is built before the views are filled in. The click handlers below capture
            // this instance so they can dismiss it.
            var dialog = AlertDialog.Builder(context, R.style.dialog_full)
                    .setView(view)
                    .setCancelable(cancelAble)
                    .create()

            // TextUtils.isEmpty treats null and "" alike, so unset content removes the message
            // view from the layout instead of leaving it blank.
            if (!TextUtils.isEmpty(content)) {
                tvContent.text = content
            } else {
                tvContent.visibility = View.GONE
            }

            // tvLine is hidden as soon as either button is missing, so it stays visible only when
            // both buttons are shown.
            if (!TextUtils.isEmpty(cancel)) {
                leftBtn.text = cancel
            } else {
                tvLine.visibility = View.GONE
                leftBtn.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(confirm)) {
                rightBtn.text = confirm
            } else {
                tvLine.visibility = View.GONE
                rightBtn.visibility = View.GONE
            }

            contentColor?.let { tvContent.setTextColor(it) }

            cancelColor?.let { leftBtn.setTextColor(it) }
            confirmColor?.let { rightBtn.setTextColor(it) }

            // A listener returning true keeps the dialog open
            leftBtn.setOnClickListener {

                // The if without else makes let return Unit, so the elvis branch runs only when no
                // listener is set. For example, a listener returning false dismisses, one
                // returning true leaves the dialog open, and no listener dismisses.
                leftListen?.let {
                    if (!it.invoke()) {
                        dialog.dismiss()
                    }

                } ?: dialog.dismiss()

            }

            // Follows the same rule as the cancel button, but uses rightListen.
            rightBtn.setOnClickListener {

                rightListen?.let {
                    if (!it.invoke()) {
                        dialog.dismiss()
                    }
                } ?: dialog.dismiss()
            }

            // The dialog is returned unshown, so the caller must call show().
            return dialog

        }

    }

}
