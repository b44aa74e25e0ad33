package com.braderio.rebate.entity

/**
 * A home tab: its category id and title.
 */
class Menu {
    var id: String = ""
    var column_name: String = ""
}
