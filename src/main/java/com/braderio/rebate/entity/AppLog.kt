package com.braderio.rebate.entity

import java.io.Serializable

/**
 * The newest app version, as the update check returns it.
 */
class AppLog : Serializable {
    var versionCode: Int = 0
    var versionName: String? = null
    var downloadUrl: String = ""
    var mustUpdate: Boolean = false
    var log: String = ""
}
