package com.braderio.rebate.business.adapter

import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.braderio.rebate.R
import com.braderio.rebate.entity.ActiveDetail

/**
 * Menu tiles, up to five a row: an icon over its title.
 */
class ActiveTileAdapter(list: List<ActiveDetail>) : ActiveEntryAdapter(list, R.layout.item_active_tile, { GridLayoutHelper(Math.min(Math.max(list.size, 1), 5)) })
