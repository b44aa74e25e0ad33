package com.braderio.rebate

import android.app.Activity
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does: the manifest's launcher activity, created, started and resumed. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** Sets up (creates, starts, resumes) the activity that intent names, with that intent. */
fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

/** The intents started since the last call, oldest first (Robolectric keeps one queue for the whole app). */
fun startedIntents(from: Activity): List<Intent> = generateSequence { shadowOf(from).nextStartedActivity }.toList()

/** Launches the last intent started for a T (by from, its fragments or anything else), and returns that T. */
inline fun <reified T : Activity> follow(from: Activity): T {
    val intent = startedIntents(from).lastOrNull { it.component?.className == T::class.java.name }
            ?: error("no ${T::class.java.simpleName} was started")
    return launch(intent) as T
}
