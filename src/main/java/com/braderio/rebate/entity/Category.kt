package com.braderio.rebate.entity

/**
 * A second-level goods category, listed under its first-level one (pid).
 */
class Category {
    var id: String = ""
    var pid: String = ""
    var name: String = ""
}
