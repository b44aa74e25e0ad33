package com.braderio.rebate.entity

/**
 * A message, or in the message centre a category (its type, name, newest message and unread count).
 */
class Msg {
    var type: Int = 0
    var title: String? = null
    var content: String? = null
    var createTime: String? = null
    var count: Int = 0
}
