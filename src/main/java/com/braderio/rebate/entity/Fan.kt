package com.braderio.rebate.entity

class Fan {
    var userId: String? = null
    var nickName: String? = null
    var headImg: String? = null
    var createTime: String? = null
    var directlyFans: Int = 0
}
