// Plain stand-in for Alibaba Baichuan's OpenType (com.alibaba.baichuan.android.trade.model).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
