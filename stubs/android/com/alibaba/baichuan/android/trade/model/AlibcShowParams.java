// Plain stand-in for Alibaba Baichuan's AlibcShowParams (com.alibaba.baichuan.android.trade.model):
// how a page is to be opened, which the trade stand-in does not use.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean isClose) {
    }
}
