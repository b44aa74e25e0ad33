/*
 * Shows a titled screen and, on its first creation only, places a fresh AnnouncementFragment into
 * the layout's content container.
 */
package com.braderio.rebate.business.announce

import android.os.Bundle
import com.braderio.base.ui.BaseTitleActivity
import com.braderio.rebate.R

class AnnouncementActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement)
        setTitle(R.string.tab_announcement)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            // commit() schedules the add, so the fragment attaches after onCreate returns.
            supportFragmentManager.beginTransaction().add(R.id.fg_content_activity_announcement, AnnouncementFragment.newInstance())
                    .commit()
    }
}
