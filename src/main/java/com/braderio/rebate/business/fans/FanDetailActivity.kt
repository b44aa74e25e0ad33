/*
 * Shows one user's lower-level fans. It takes its title from the intent and hosts a
 * LowerFanFragment for the user id in the intent.
 */
package com.braderio.rebate.business.fans

import android.os.Bundle
import com.braderio.base.components.TitleBarActivity
import com.braderio.rebate.R

class FanDetailActivity : TitleBarActivity() {

    private lateinit var userId:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fan_detail)

        title = intent.getStringExtra("title_txt")

        println("title ${title}")
        // The user id is handed unchanged to LowerFanFragment, which the replace below puts in the
        // content container.
        userId = intent.getStringExtra("user_id")

        supportFragmentManager.beginTransaction()
                .replace(R.id.fg_content_activity_fan_detail, LowerFanFragment.newInstance(userId))
                .commit()
    }
}
