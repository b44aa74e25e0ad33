// Plain stand-in for the Umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean): the platforms
// the app shares to. Umeng share is not rebuilt.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
