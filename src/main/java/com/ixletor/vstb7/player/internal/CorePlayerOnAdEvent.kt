/*
 * Turns adapter ad event codes into AdEventListener callbacks on the main scope. Break events
 * treat a missing or wrong-typed params as null; ad start, end and error cast directly and throw
 * on a mismatch.
 */
package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdInfo

internal fun CorePlayer.dispatchAdEvent(event: Int, params: Any?) {
    when (event) {
        PlayerAdapter.EV_AD_BREAK_STARTED -> forEachAdEventListener { onAdBreakStart(params as? AdBreakInfo) }
        PlayerAdapter.EV_AD_BREAK_ENDED -> forEachAdEventListener { onAdBreakEnd(params as? AdBreakInfo) }
        PlayerAdapter.EV_AD_STARTED -> forEachAdEventListener { onAdStart(params as AdInfo) }
        PlayerAdapter.EV_AD_ENDED -> forEachAdEventListener { onAdEnd(params as AdInfo) }
        PlayerAdapter.EV_AD_ERROR -> forEachAdEventListener { onAdError(params as com.ixletor.vstb7.error.Error) }
    }
}
