/*
 * Module-internal singleton of the same callback type, usable only inside this module, where a
 * share-channel handler is required.
 */
package com.braderio.rebate.business.detail

import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享渠道回调的空实现，收到渠道后不做任何处理。
 */
internal object ShareMediaNoOpHandler : (SHARE_MEDIA) -> Unit {
    override fun invoke(share: SHARE_MEDIA) {
        // 空实现
    }
}
