/*
 * Shows a full-screen, transparent, untitled dialog built from the view_search layout, displaying
 * the text given to newInstance and offering search and cancel actions. newInstance stores the
 * text in the fragment arguments, and onViewCreated reads it back, shows it and wires the click
 * handlers. Both callbacks are lateinit, so setSearchListen and setDismisListen must be called
 * before the user taps search, cancels or dismisses, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.braderio.rebate.business.widget

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import com.braderio.rebate.R
import com.braderio.rebate.ResourceIds

/**
 * 搜索提示框
 */
class SmartSearchDialog : DialogFragment() {
    /**
     * Receives searchText when the search view is tapped; the dialog does not close itself in that
     * case.
     */
    private lateinit var search: (String) -> Unit
    /**
     * Runs after every cancel and every dismissAllowingStateLoss, including both cancel taps.
     */
    private lateinit var listen: () -> Unit
    private lateinit var searchText: String

    companion object {
        fun newInstance(name: String):SmartSearchDialog {
            val searchDialog = SmartSearchDialog()
            val bundle = Bundle()
            // The key must match the one read in onViewCreated.
            bundle.putString("searchText", name)
            searchDialog.arguments = bundle
            return searchDialog
        }
    }

    fun setDismisListen(listen: () -> Unit) {
        this.listen = listen
    }

    fun setSearchListen(search: (String) -> Unit) {
        this.search = search
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.view_search, container, false)
    }

    /**
     * The layout's height and width parameters are set to MATCH_PARENT, so the transparent window
     * covers the whole screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val container = RelativeLayout(activity)
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(container)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return dialog
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored in a field so the search click handler reuses the exact text that was displayed.
        searchText = arguments.getString("searchText")
        val tvNameViewSearch = view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_name_view_search)
        tvNameViewSearch.setText(searchText)
        initListen()
    }

    private fun initListen() {
        val rlCancelViewSearch =
            view!!.findViewById<RelativeLayout>(ResourceIds.ViewIds.rl_cancel_view_search)
        // The outer cancel area and the cancel text both close the dialog the same way.
        rlCancelViewSearch.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val tvSearchViewSearch =
            view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_search_view_search)
        tvSearchViewSearch.setOnClickListener {
            search(searchText)
        }
        val tvCancelViewSearch =
            view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_cancel_view_search)
        tvCancelViewSearch.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        listen()

    }

    /**
     * Overridden so programmatic and tapped dismissals both notify listen after the base dismissal
     * runs.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        listen()
    }
}
