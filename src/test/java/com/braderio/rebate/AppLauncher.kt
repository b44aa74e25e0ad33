package com.braderio.rebate

import android.app.Activity
import android.net.Uri
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.ViewGroup
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import com.braderio.rebate.business.main.MainActivity
import com.braderio.rebate.server.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The program's start (README): the backend stand-in on the port of the base_url resource, then the app
 * from its launcher under Robolectric, printing what each screen shows. Run by name; Surefire's default
 * includes leave it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = BackendServer.start(Uri.parse(app.getString(R.string.base_url)).port)
        try {
            val guide = launchApp()
            print(guide)
            // A first run shows the guide; its last page opens the main screen, as a user's tap does.
            val pager = guide.findViewById<BGABanner>(R.id.banner_activity_guide).getChildAt(0) as ViewPager
            pager.setCurrentItem(pager.adapter!!.count - 1, false)
            guide.window.decorView.run { measure(width or EXACTLY, height or EXACTLY); layout(left, top, right, bottom) }
            (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
            val main = follow<MainActivity>(guide)
            idleUntil { main.findViewById<ViewGroup>(R.id.tab_activity_main).childCount > 0 }
            print(main)
        } finally {
            server.stop()
        }
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, 1)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
            println("== dialog ${it.javaClass.simpleName}")
            it.dialog?.window?.decorView?.let { view -> print(view, 1) }
        }
    }

    private fun print(view: View, depth: Int) {
        if (!view.isShown) return
        val id = if (view.id ushr 24 == 0x7f || view.id ushr 24 == 1) view.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) println("  ".repeat(depth) + listOfNotNull(view.javaClass.simpleName, id, text?.let { "\"$it\"" }).joinToString(" "))
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }
}
