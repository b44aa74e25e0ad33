package com.braderio.rebate.entity

/**
 * The offer shown after a first login; posted empty as the event that asks for it.
 */
class FirstLogin {
    var firstLoginStatus: Boolean = false
    var firstLoginJumpType: Int = 0
    var firstLoginUrlTitle: String? = null
    var firstLoginJumpUrl: String? = null
    var firstLoginImg: String = ""
    var kefu1wechat: String? = null
}
