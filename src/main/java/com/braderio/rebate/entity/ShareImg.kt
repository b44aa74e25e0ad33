package com.braderio.rebate.entity

class ShareImg {
    var imgUrl: List<String> = emptyList()
    var landingPage: String = ""
}
