package com.braderio.rebate.entity

class HotKey {
    var searchName: String? = null
}
