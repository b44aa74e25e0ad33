package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * The head of a page: a picture with its title over it.
 */
class ActiveHeaderAdapter(detail: ActiveDetail) : ActiveEntryAdapter(listOf(detail), R.layout.item_active_header, { SingleLayoutHelper() })
