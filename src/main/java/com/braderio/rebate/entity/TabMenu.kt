package com.braderio.rebate.entity

/**
 * One block of a home tab; bannerType picks how its entries are shown.
 */
class TabMenu {
    var bannerType: Int = 0
    var bannerName: String? = null
    var activeDetail: List<ActiveDetail> = emptyList()
}
