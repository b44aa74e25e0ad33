// Plain stand-in for Alibaba Baichuan's TradeResult (com.alibaba.baichuan.android.trade.model): what
// a trade callback receives.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
