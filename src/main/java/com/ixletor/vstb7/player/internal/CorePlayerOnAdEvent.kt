package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdInfo

internal fun CorePlayer.dispatchAdEvent(event: Int, params: Any?) {
    when (event) {
        // Ad-break events accept a missing or mistyped payload and pass null. Ad start, end and
        // error cast strictly and throw on a mismatch.
        401 -> forEachAdEventListener { onAdBreakStart(params as? AdBreakInfo) }
        402 -> forEachAdEventListener { onAdBreakEnd(params as? AdBreakInfo) }
        403 -> forEachAdEventListener { onAdStart(params as AdInfo) }
        404 -> forEachAdEventListener { onAdEnd(params as AdInfo) }
        405 -> forEachAdEventListener { onAdError(params as com.ixletor.vstb7.error.Error) }
    }
}
