// Plain stand-in for Alibaba Baichuan's AlibcPage (com.alibaba.baichuan.android.trade.page): a page
// given by its URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }

    @Override
    public String genOpenUrl() {
        return url;
    }
}
