package com.braderio.rebate.entity

class FanCount {
    var directlyFans: Int = 0
    var indirectFans: Int = 0
}
