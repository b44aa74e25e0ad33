package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * Activities one a row: picture, title and subtitle.
 */
class ActiveListAdapter(list: List<ActiveDetail>) : ActiveEntryAdapter(list, R.layout.item_active, { LinearLayoutHelper(8) })
