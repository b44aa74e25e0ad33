// Plain stand-in for Alibaba Baichuan's AlibcBasePage (com.alibaba.baichuan.android.trade.page): a
// Taobao page to open.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public abstract String genOpenUrl();
}
