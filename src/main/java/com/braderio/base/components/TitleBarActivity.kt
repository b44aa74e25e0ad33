/*
 * Wraps each layout in a shared title bar layout, keeps the bar's text in step with the activity
 * title, and maps the bar's left button to back.
 */
package com.braderio.base.components

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

/**
 * An activity whose content sits below a title bar. The bar shows the activity's title (set with
 * setTitle), and its left button goes back.
 */
open class TitleBarActivity : BaseActivity() {

    lateinit var titleBar: CommonTitleBar

    override fun setContentView(layoutResID: Int) {
        // The given layout is inflated into the wrapper's FrameLayout, and the wrapper then
        // becomes the real content.
        val root = LayoutInflater.from(this).inflate(R.layout.activity_title_bar, null)
        val content = root.findViewById<FrameLayout>(R.id.content_activity_title_bar)
        LayoutInflater.from(this).inflate(layoutResID, content, true)
        titleBar = root.findViewById(R.id.title_activity_title_bar)
        titleBar.centerTextView.text = title
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) onBackPressed()
        }
        super.setContentView(root)
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        // setTitle can run before setContentView; touching the lateinit bar then would throw, so
        // that case is skipped.
        if (::titleBar.isInitialized) titleBar.centerTextView.text = title
    }

    /**
     * Aliases for BaseActivity's loading dialog.
     */
    fun startAnimation() = showLoading()

    fun finishAnimation() = hideLoading()
}
