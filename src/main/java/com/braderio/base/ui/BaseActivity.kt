package com.braderio.base.ui

import android.app.ProgressDialog
import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import com.braderio.rebate.R

/**
 * Base of the app's activities: a loading dialog and the soft keyboard.
 */
open class BaseActivity : AppCompatActivity() {

    private var loading: ProgressDialog? = null

    /**
     * Shows the loading dialog with [message], or with the default text when it is null.
     */
    fun showLoading(message: String? = null) {
        if (isFinishing) return
        val dialog = loading ?: ProgressDialog(this).also {
            it.setCanceledOnTouchOutside(false)
            loading = it
        }
        dialog.setMessage(message ?: getString(R.string.label_loading))
        dialog.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    fun dismissLoading() = hideLoading()

    fun showDefaultLoading() = showLoading()

    fun showIndeterminate() = showLoading()

    fun dismissIndeterminate() = hideLoading()

    fun hideKeyboard() {
        val focus = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(focus.windowToken, 0)
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }
}
