package com.braderio.rebate.entity

class ShareBgImg {
    var imgUrl: String = ""
}
