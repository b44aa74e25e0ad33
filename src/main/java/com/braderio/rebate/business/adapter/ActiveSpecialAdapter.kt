package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * A special offer: its picture and its goods with their coupons.
 */
class ActiveSpecialAdapter(detail: ActiveDetail) : ActiveEntryAdapter(listOf(detail), R.layout.item_active_goods, { SingleLayoutHelper() }, 1)
