package com.braderio.rebate.entity

/**
 * A deal a user posted, with the good it shares.
 */
class Broke {
    var authorName: String? = null
    var authorLogo: String? = null
    var addTime: String? = null
    var shareSum: String? = null
    var recommendedReasons: String? = null
    var img: List<String>? = null
    var goodDetail: Detail? = null
    var shareImg: String? = null
}
