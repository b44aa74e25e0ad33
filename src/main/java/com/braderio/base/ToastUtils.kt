/*
 * Shows short toasts through App.appContext and drops null or empty messages. Resource overloads
 * and top-level functions resolve the string and then end in show(String).
 */
package com.braderio.base

import android.support.annotation.StringRes
import android.text.TextUtils
import android.widget.Toast
import com.braderio.rebate.business.main.App

/**
 * Short toasts on the application context; an empty message shows nothing.
 */
object ToastUtils {

    fun show(message: String?) {
        if (TextUtils.isEmpty(message)) return
        Toast.makeText(App.appContext, message, Toast.LENGTH_SHORT).show()
    }

    fun show(@StringRes resId: Int) {
        showResource(resId)
    }

    fun showResource(@StringRes resId: Int) {
        // The !! throws if App.appContext is still null.
        show(App.appContext!!.getString(resId))
    }
}

fun show(message: String?) = ToastUtils.show(message)

fun showResource(@StringRes resId: Int) = ToastUtils.showResource(resId)

fun showR(@StringRes resId: Int) = ToastUtils.showResource(resId)
