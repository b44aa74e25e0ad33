/*
 * Starts RedPackageActivity directly by its intent and taps the Alipay card twice. The first tap
 * expects an intent with an "alipays" scheme. The second tap comes after activity checking is
 * switched on and expects the install-Alipay toast instead.
 */
package com.braderio.rebate.business.home

import android.content.Intent
import android.view.View
import com.braderio.rebate.R
import com.braderio.rebate.launch
import com.braderio.rebate.startedIntents
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** RedPackageActivity, which nothing in the app starts: started by its intent. */
@RunWith(RobolectricTestRunner::class)
class RedPackageTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theCardOpensAlipayOrTellsToInstallIt() {
        val page = launch(Intent(app, RedPackageActivity::class.java))
        // Robolectric starts any activity: as if Alipay were installed
        page.findViewById<View>(R.id.rl_ali_activity_red_package).performClick()
        assertEquals("alipays", startedIntents(page).last().data!!.scheme)

        // From here Robolectric only starts an intent that resolves to a known activity. The
        // Alipay intent no longer resolves, so the page must take its not-installed branch.
        shadowOf(app).checkActivities(true)
        page.findViewById<View>(R.id.rl_ali_activity_red_package).performClick()
        assertEquals(app.getString(R.string.please_install_alipay), ShadowToast.getTextOfLatestToast())
    }
}
