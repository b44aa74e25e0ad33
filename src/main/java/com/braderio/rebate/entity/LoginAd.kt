package com.braderio.rebate.entity

/**
 * The picture shown on the login page.
 */
class LoginAd {
    var img: String? = null
}
