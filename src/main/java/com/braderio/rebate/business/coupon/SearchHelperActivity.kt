/*
 * Shows the search help screen by inflating its fixed layout and setting the title bar text from
 * the search_help string resource.
 */
package com.braderio.rebate.business.coupon

import android.os.Bundle
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.rebate.R

/**
 * 帮助界面
 */
class SearchHelperActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_helper)
        setTitle(getString(R.string.search_help))
    }
}
