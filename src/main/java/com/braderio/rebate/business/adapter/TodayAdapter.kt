package com.braderio.rebate.business.adapter

import com.braderio.rebate.R

/**
 * The title line over the day's recommended goods.
 */
class TodayAdapter : TitleAdapter(R.layout.item_today_title)
