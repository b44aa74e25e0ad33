/*
 * Opens a full-screen screen with no title that hosts a web fragment, showing a URL read from
 * preferences or, by default, a fixed page under the app's base URL.
 */
package com.braderio.rebate.business.detail

import android.view.Window
import android.view.WindowManager
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.broke.WebFragment
import com.braderio.rebate.business.main.App
import com.braderio.util.Prefs

class PriceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_price)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        //加载web页面
        val url = Prefs.getString(this, "price_url", App.baseUrl(this) + "181220.html")

        val fragment = WebFragment.newInstance(url)
        // The container view exists only after setContentView above.
        supportFragmentManager.beginTransaction().add(R.id.rl_content_activity_price, fragment).commit()
    }
}
