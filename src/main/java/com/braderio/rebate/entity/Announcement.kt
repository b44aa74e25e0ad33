package com.braderio.rebate.entity

/**
 * An announcement; its page opens at url.
 */
class Announcement {
    var title: String? = null
    var url: String? = null
    var createTime: String? = null
}
