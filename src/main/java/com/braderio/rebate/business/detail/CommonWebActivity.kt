package com.braderio.rebate.business.detail

import android.os.Bundle
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.broke.WebFragment

/**
 * A web page under a title bar: the title is the extra "title_txt", the page the extra "web_url",
 * shown by WebFragment (which adds the user's token and answers the page's calls).
 */
class CommonWebActivity : TitleBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web)
        title = intent.getStringExtra("title_txt") ?: ""
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fg_activity_common_web, WebFragment.newInstance(intent.getStringExtra("web_url") ?: ""))
                    .commit()
        }
    }
}
