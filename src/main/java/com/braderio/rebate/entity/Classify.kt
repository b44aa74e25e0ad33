package com.braderio.rebate.entity

/**
 * A first-level goods category of the category tab and the category picker.
 */
class Classify {
    var id: String = ""
    var name: String = ""
}
