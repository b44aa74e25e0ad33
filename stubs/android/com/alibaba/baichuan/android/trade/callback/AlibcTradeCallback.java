// Plain stand-in for Alibaba Baichuan's AlibcTradeCallback (com.alibaba.baichuan.android.trade.callback).
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
