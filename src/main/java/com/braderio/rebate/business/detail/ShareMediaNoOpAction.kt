/*
 * Singleton function object that fits any public (SHARE_MEDIA) -> Unit callback slot, so callers
 * can pass it instead of a lambda.
 */
package com.braderio.rebate.business.detail

import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享渠道回调的空实现，收到渠道后不做任何处理。
 */
object ShareMediaNoOpAction : (SHARE_MEDIA) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: SHARE_MEDIA) {
        // 空实现
    }
}
