package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * One activity as a card: picture, title and subtitle.
 */
class ActiveCardAdapter(detail: ActiveDetail) : ActiveEntryAdapter(listOf(detail), R.layout.item_active, { SingleLayoutHelper().apply { setMargin(24, 16, 24, 16) } })
