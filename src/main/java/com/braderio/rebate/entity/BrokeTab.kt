package com.braderio.rebate.entity

/**
 * A tab of the deals page: its title, the web page it shows, and its background image.
 */
class BrokeTab {
    var tab: String = ""
    var link: String = ""
    var bg: String? = null
}
