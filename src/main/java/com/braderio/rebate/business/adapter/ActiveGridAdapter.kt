package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * Pictures two a row.
 */
class ActiveGridAdapter(list: List<ActiveDetail>) : ActiveEntryAdapter(list, R.layout.item_active_image, { GridLayoutHelper(2) })
