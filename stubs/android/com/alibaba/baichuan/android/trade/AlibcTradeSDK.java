// Plain stand-in for Alibaba Baichuan's AlibcTradeSDK (com.alibaba.baichuan.android.trade): the
// vendor's trade SDK is not rebuilt and holds nothing to release. Lets the app's code run.
package com.alibaba.baichuan.android.trade;

public class AlibcTradeSDK {
    public static void destory() {
    }
}
