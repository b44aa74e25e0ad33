package com.braderio.rebate.entity

class MyWeChat {
    var nick: String? = null
    var wechat: String? = null
}
