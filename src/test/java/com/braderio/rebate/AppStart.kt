package com.braderio.rebate

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.test.platform.app.InstrumentationRegistry
import com.braderio.rebate.business.main.MainActivity
import com.braderio.util.Prefs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts the app as Android does: the manifest's launcher activity, created, started and resumed. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** Sets up (creates, starts, resumes) the activity that intent names, with that intent. */
fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

/** The intents started since the last call, oldest first (Robolectric keeps one queue for the whole app). */
fun startedIntents(from: Activity): List<Intent> = generateSequence { shadowOf(from).nextStartedActivity }.toList().asReversed()

/** Launches the last intent started for a T (by from, its fragments or anything else), and returns that T. */
inline fun <reified T : Activity> follow(from: Activity): T = followController<T>(from).get()

/** Like follow(), but hands back the activity's controller, which can recreate it as a rotation does. */
inline fun <reified T : Activity> followController(from: Activity): ActivityController<T> {
    val intent = startedIntents(from).lastOrNull { it.component?.className == T::class.java.name }
            ?: error("no ${T::class.java.simpleName} was started")
    return Robolectric.buildActivity(T::class.java, intent).setup()
}

/** A later start (sp_first_run cleared): the launcher goes straight to MainActivity, returned once its tabs are built. */
fun startApp(): MainActivity {
    Prefs.putBoolean(RuntimeEnvironment.getApplication(), "sp_first_run", false)
    val main = follow<MainActivity>(launchApp())
    idleUntil { main.findViewById<ViewGroup>(R.id.tab_activity_main).childCount > 0 }
    return main
}

/** Taps MainActivity's tab at index (0 home, 1 category, 2 coupons, 3 deals, 4 me) and lets the fragments switch. */
fun selectTab(main: MainActivity, index: Int) {
    main.findViewById<ViewGroup>(R.id.tab_activity_main).getChildAt(index).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The activity goes to the background and comes back, as when a screen it opened is closed. */
fun pauseAndResume(activity: Activity) = InstrumentationRegistry.getInstrumentation().run {
    callActivityOnPause(activity)
    callActivityOnResume(activity)
}

/** idleUntil, with the main looper's clock running meanwhile: layout frames and delayed posts happen too. */
fun runUntil(condition: () -> Boolean) = idleUntil {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    condition()
}
