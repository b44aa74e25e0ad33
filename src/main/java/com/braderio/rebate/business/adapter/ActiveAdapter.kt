package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.ColumnLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * Pictures side by side in one row.
 */
class ActiveAdapter(list: List<ActiveDetail>) : ActiveEntryAdapter(list, R.layout.item_active_image, { ColumnLayoutHelper() })
