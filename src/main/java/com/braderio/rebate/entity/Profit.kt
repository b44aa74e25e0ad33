package com.braderio.rebate.entity

class Profit {
    var userAmount: String = "0"
    var thisMonthSettlementProfit: String = "0"
    var todaySum: String = "0"
}
