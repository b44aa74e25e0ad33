package com.braderio.rebate.entity

/**
 * The signed-in user; UserZone keeps it as JSON.
 */
class User {
    var userToken: String? = null
    var nick: String? = null
    var phone: String? = null
    var growthSum: String? = null
    var alipay: String? = null
    var userName: String? = null
    var tbopenId: String? = null
    var openId: String? = null
    var headImg: String? = null
    var sex: Int = 0
    var inviteCode: String = ""
    var referees: String? = null
    var loginNum: Int = 0
    var directlyFans: Int = 0
    var indirectFans: Int = 0
    val userMap: UserMap? = null

    /**
     * The user's bonus figures; state 1 shows the bonus area.
     */
    class UserMap {
        var count: String? = null
        var state: Int = 0
        var totalBonus: String? = null
        var cashBackBonus: String? = null
        var buyBonus: String? = null
        var url: String? = null
        var remarkOne: String = ""
        var remarkTwo: String = ""
        var remarkThree: String = ""
    }
}
