package com.braderio.rebate.entity

/**
 * A "someone bought" tip, with the good it names.
 */
class Bullet {
    @JvmField
    var title: String? = null
    var phone: String? = null
    var data_id: String? = null
}
