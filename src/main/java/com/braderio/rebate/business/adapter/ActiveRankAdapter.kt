package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * Ranking lists: each with its title and its first goods, which open their detail.
 */
class ActiveRankAdapter(list: List<ActiveDetail>) : ActiveEntryAdapter(list, R.layout.item_active_goods, { LinearLayoutHelper(8) })
