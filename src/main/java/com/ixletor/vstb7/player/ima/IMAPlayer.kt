/*
 * Combines ad-composed playback and ad control into one player interface.
 */
package com.ixletor.vstb7.player.ima

import androidx.media3.common.AdViewProvider
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.AdControllable

interface IMAPlayer: AdComposedPlayer, AdControllable {
    /**
     * The default body does nothing, so an implementer that never overrides it ignores the
     * provider.
     */
    fun attachAdProviderView(adViewProvider: AdViewProvider) {
        // no-op
    }
}
