package com.braderio.rebate.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 微信分享回调Activity
 */
class WXEntryActivity : WXCallbackActivity()
