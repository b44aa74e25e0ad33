package com.braderio.rebate.entity

/**
 * The main tabs, as assets/home.json holds them. A code other than 1 makes the home tab the web
 * page at msg.
 */
class HomeOffEntity {
    var code: Int = 0
    var msg: String = ""
    var data: List<HomeTab> = emptyList()
}
