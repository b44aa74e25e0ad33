// Plain stand-in for Alibaba Baichuan's AlibcTaokeParams (com.alibaba.baichuan.android.trade.model):
// the affiliate parameters of AlibcTrade.show, which the app passes as null.
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
}
