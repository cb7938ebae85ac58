/*
 * Tries to wrap a player with IMA DAI ads for the given request and returns the player to use: the
 * built one on success, otherwise the one passed in.
 */
package com.ixletor.playback

import android.util.Log
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.player.PlatformPlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ima.IMADaiAdsPlayerBuilder
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest

class HandleDirectImaCoroutine(private val imaBuilderVod: IMADaiAdsPlayerBuilder, private val module: QpNxgPlayerModule, private val adsRequestVod: SSAIAdsRequest, private val player: Player, private val startTime: Long) {
suspend operator fun invoke() : Player {
    val context = module.reactContext.applicationContext
    var updatedPlayer = player
    when (val result = imaBuilderVod.build(context, adsRequestVod)) {
        is Result.Success -> {
            // A null success value falls back to the passed player, which then also gets the
            // default DRM delegate.
            updatedPlayer = result.value ?: player
            updatedPlayer.drmDelegate = PlatformPlayer.defaultDRMDelegate()

            // The start time is applied only to VOD requests; other SSAI request types skip it.
            if (adsRequestVod is VodSSAIAdsRequest) {
                //set initialStartTimeMillis
                updatedPlayer.playbackProperties.initialStartTimeMs = startTime
            }

            Log.d("QpNxgPlayer", "Successfully built VOD ads player: $updatedPlayer")
        }
        is Result.Failure -> {
            Log.d("QpNxgPlayer", "Failed to build VOD IMAPlayer")
        }
    }
    return updatedPlayer
}
}
