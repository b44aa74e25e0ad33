package com.braderio.rebate.entity

/**
 * The notification switches, in the order SettingViewModel.updateNotice takes them.
 */
class Notice {
    var jsxx: Boolean = false
    var txtz: Boolean = false
    var xttz: Boolean = false
    var xzzy: Boolean = false
    var xztj: Boolean = false
    var tjfs: Boolean = false
    var zytz: Boolean = false
}
