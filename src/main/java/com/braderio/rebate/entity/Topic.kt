package com.braderio.rebate.entity

/**
 * A hot topic: its title and the member who wrote it.
 */
class Topic {
    var title: String = ""
    var member: Member? = null

    class Member {
        var username: String = ""
    }
}
