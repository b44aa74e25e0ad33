// Plain stand-in for Alibaba Baichuan's AlibcTrade (com.alibaba.baichuan.android.trade): opening a
// Taobao page is the vendor's trade service, not rebuilt. show() keeps the URL of the page it was
// asked to open in AlibcTrade.lastShownUrl (for tests to read) and reports no trade: nothing is paid.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {
    /** The URL of the last page shown. */
    public static String lastShownUrl;

    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        lastShownUrl = page.genOpenUrl();
    }
}
