package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * One picture across the page.
 */
class ActiveSingleAdapter(detail: ActiveDetail) : ActiveEntryAdapter(listOf(detail), R.layout.item_active_image, { SingleLayoutHelper() })
