package com.braderio.base.ui

import android.app.ProgressDialog
import android.support.v4.app.Fragment
import com.braderio.rebate.R

/**
 * Base of the app's fragments: a loading dialog of their own.
 */
open class BaseFragment : Fragment() {

    private var loading: ProgressDialog? = null

    /**
     * Shows the loading dialog with [message], or with the default text when it is null. Does
     * nothing while the fragment is not attached.
     */
    fun showLoading(message: String? = null) {
        val context = activity ?: return
        val dialog = loading ?: ProgressDialog(context).also {
            it.setCanceledOnTouchOutside(false)
            loading = it
        }
        dialog.setMessage(message ?: getString(R.string.label_loading))
        dialog.show()
    }

    fun showDefaultLoading() = showLoading()

    fun dismissLoading() {
        loading?.dismiss()
    }

    override fun onDestroyView() {
        dismissLoading()
        loading = null
        super.onDestroyView()
    }
}
