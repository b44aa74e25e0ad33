/*
 * Builds a styled two-button AlertDialog from optional texts, colours and callbacks. Each setter
 * only stores a value in the Builder and returns it for chaining. Nothing touches a view until
 * create() inflates common_dialog, fills the title, content and button views, and hides whatever
 * was left empty. Button taps read the Builder's listener fields at click time, so the returned
 * dialog stays tied to its Builder after create().
 */
package com.braderio.rebate.business.widget

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.braderio.rebate.R

class CommonDialog {
    class Builder(private val context: Context) {

        private var title: String? = null
        private var content: String? = null
        private var cancel: String? = null
        private var confirm: String? = null
        private var titleColor: Int? = null
        private var contentColor: Int? = null
        private var cancelColor: Int? = null
        private var confirmColor: Int? = null
        /**
         * Defaults to false, so unless setCancelAble(true) is called, the back key and taps
         * outside do not close the dialog; only the buttons do.
         */
        private var cancelAble = false
        /**
         * leftListen backs the cancel button and rightListen backs the confirm button; both stay
         * null until set, and null means a tap just dismisses.
         */
        private var leftListen: (() -> Boolean)? = null
        private var rightListen: (() -> Boolean)? = null

        fun setTitle(text: String): Builder {
            title = text
            return this
        }

        fun setTitle(@StringRes textId: Int): Builder {
            // The resource is resolved immediately with the Builder's context, so the string is
            // fixed at this call rather than at create().
            title = context.getString(textId)
            return this
        }

        fun setTitleColor(@ColorInt textColorId: Int): Builder {
            this.titleColor = textColorId
            return this
        }

        fun setTitleColor(textColor: String): Builder {
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise, so a bad colour string fails in the setter, not
            // in create(); the same holds for every String colour setter here.
            this.titleColor = Color.parseColor(textColor)
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setContent(@StringRes contentId: Int): Builder {
            content = context.getString(contentId)
            return this
        }

        fun setContentColor(@ColorInt textColorId: Int): Builder {
            this.contentColor = textColorId
            return this
        }

        fun setContentColor(textColor: String): Builder {
            this.contentColor = Color.parseColor(textColor)
            return this
        }

        fun setCancel(cancelText: String): Builder {
            this.cancel = cancelText
            return this
        }

        fun setCancel(@StringRes cancelText: Int): Builder {
            this.cancel = context.getString(cancelText)
            return this
        }

        fun setCancelColor(@ColorInt cancelColor: Int): Builder {
            this.cancelColor = cancelColor
            return this
        }

        fun setCancelColor(cancelColor: String): Builder {
            this.cancelColor = Color.parseColor(cancelColor)
            return this
        }

        fun setConfirm(confirmText: String): Builder {
            this.confirm = confirmText
            return this
        }

        fun setConfirm(@StringRes confirmText: Int): Builder {
            confirmText.let {
                this.confirm = context.getString(it)
            }
            return this
        }

        fun setConfirmColor(@ColorInt confirmColor: Int): Builder {
            this.confirmColor = confirmColor
            return this
        }

        fun setConfirmColor(confirmColor: String): Builder {
            this.confirmColor = Color.parseColor(confirmColor)
            return this
        }

        /**
         *  点击取消事件
         *  onClick...
         *
         *  cancel()
         *  return  true = 事件不关闭Dialog, false = 事件关闭Dialog
         *
         */
        fun setCanceListen(cancelListen: () -> Boolean): Builder {
            this.leftListen = cancelListen
            return this
        }

        /**
         *  点击确认事件
         *  onClick...
         *  confirm()
         *  return  true = 事件不关闭Dialog, false = 事件关闭Dialog
         *
         */
        fun setConfirmListen(confirmListen: () -> Boolean): Builder {
            this.rightListen = confirmListen
            return this
        }

        fun setCancelAble(cancelAble: Boolean): Builder {
            this.cancelAble = cancelAble
            return this
        }


        fun create(): AlertDialog {
            val layoutInflater = LayoutInflater.from(context)

            // The view is inflated with a null parent because AlertDialog.setView attaches it to
            // the dialog afterwards.
            val view = layoutInflater.inflate(R.layout.common_dialog, null)
            val tvCancel = view.findViewById<TextView>(R.id.tv_cancel_common_dialog)
            val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm_common_dialog)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title_common_dialog)
            val tvContent = view.findViewById<TextView>(R.id.tv_content_common_dialog)
            val tvLine = view.findViewById<TextView>(R.id.tv_line2_common_dialog)

            // The dialog is created before the views are filled in; the steps below still apply
            // because they change the same view objects the dialog already holds.
            val dialog = AlertDialog.Builder(context, R.style.dialog_full).setView(view).setCancelable(cancelAble).create()

            // Title
            if (!TextUtils.isEmpty(title)) {
                // An empty or null title leaves the layout's own title text, whereas empty content
                // and buttons are hidden instead.
                tvTitle.text = title
            }

            if (!TextUtils.isEmpty(content)) {
                tvContent.text = content
            } else {
                // GONE rather than INVISIBLE, so missing content takes no space in the dialog.
                tvContent.visibility = View.GONE
            }

            //cancel
            if (!TextUtils.isEmpty(cancel)) {
                tvCancel.text = cancel
            } else {
                tvCancel.visibility = View.GONE
                // tvLine is hidden as soon as either button is missing; e.g. calling only
                // setConfirm("OK") hides tvCancel and tvLine, leaving the confirm text alone.
                tvLine.visibility = View.GONE
            }
            //confirm
            if (!TextUtils.isEmpty(confirm)) {
                tvConfirm.text = confirm
            } else {
                tvConfirm.visibility = View.GONE
                tvLine.visibility = View.GONE
            }

            // A colour is applied only when one was set; otherwise the layout's colour stays.
            titleColor?.let { tvTitle.setTextColor(it) }
            contentColor?.let { tvContent.setTextColor(it) }
            cancelColor?.let { tvCancel.setTextColor(it) }
            confirmColor?.let { tvConfirm.setTextColor(it) }

            // leftListen is read when the tap happens, not when create() runs, so setCanceListen
            // called later on the same Builder still takes effect on this dialog.
            tvCancel.setOnClickListener {
                if (null != leftListen) {
                    if (!leftListen!!()) dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
            }
            // Dismissal comes after the callback returns, so the callback runs while the dialog is
            // still showing.
            tvConfirm.setOnClickListener {
                if (null != rightListen) {
                    if (!rightListen!!()) dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
            }

            // AlertDialog.Builder.create() does not show the dialog, so the caller must call
            // show() on it.
            return dialog
        }
    }
}
