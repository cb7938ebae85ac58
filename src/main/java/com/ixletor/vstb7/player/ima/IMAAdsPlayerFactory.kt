/*
 * Wraps a content Player with IMA ads: both overloads build an IMAAdsPlayer, and the request type
 * picks client-side or server-side insertion.
 */
package com.ixletor.vstb7.player.ima

import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.ima.internal.exo.IMAAdsPlayer
import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest

object IMAAdsPlayerFactory {
    fun imaAdComposedPlayerWith(contentPlayer: Player, adRequest: CSAIAdsRequest): AdComposedPlayer {
        return IMAAdsPlayer(contentPlayer, adRequest)
    }

    /**
     * Only the server-side overload takes an ad UI visibility preference, which defaults to
     * attribution plus countdown, and it is typed as IMAPlayer rather than AdComposedPlayer.
     */
    fun imaAdComposedPlayerWith(contentPlayer: Player, adRequest: SSAIAdsRequest, adUIVisibilityPreference: IMAAdUIVisibilityPreference = IMAAdUIVisibilityPreference.AD_ATTRIBUTION_AND_COUNTDOWN): IMAPlayer {
        return IMAAdsPlayer(contentPlayer, adRequest, adUIVisibilityPreference)
    }

}
