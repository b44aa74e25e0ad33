// Plain stand-in for Alibaba Baichuan's AlibcLoginCallback (com.alibaba.baichuan.android.trade.callback).
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
