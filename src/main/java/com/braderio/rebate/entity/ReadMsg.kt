package com.braderio.rebate.entity

class ReadMsg {
    var isRead: Boolean = false
}
