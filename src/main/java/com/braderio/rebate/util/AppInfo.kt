package com.braderio.rebate.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.braderio.rebate.R
import com.braderio.rebate.business.main.App

/**
 * The installed app's version (from the package manager) and its release channel.
 */
object AppInfo {

    private val context: Context
        get() = App.appContext!!

    val versionName: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    val versionCode: Int
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    val channel: String
        get() = context.getString(R.string.channel)

    /**
     * The name of the process this code runs in; the application's process name when the system
     * does not list it.
     */
    fun getProcessName(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
                ?: context.applicationInfo.processName
    }
}
