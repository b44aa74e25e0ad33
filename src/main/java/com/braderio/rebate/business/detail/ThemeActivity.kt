/*
 * Shows the goods of one category under a title, both read from the launching intent. The category
 * id is handed to a TabFragment, which is added into fg_activity_theme when the activity is
 * created.
 */
package com.braderio.rebate.business.detail

import android.os.Bundle
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.home.TabFragment

/**
 * <p>ThemeActivity
 *
 * 主题商品
 */
class ThemeActivity : TitleBarActivity() {

    private var categoryId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme)
        setTitle(intent.getStringExtra("title_txt"))
        categoryId = intent.getStringExtra("category_id")
        val fg = TabFragment.newInstance(categoryId)
        supportFragmentManager.beginTransaction().add(R.id.fg_activity_theme, fg, "").commit()
    }
}
