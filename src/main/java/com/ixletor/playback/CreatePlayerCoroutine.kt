/*
 * Builds a Brightcove ads player asynchronously and settles the JS promise. On success it
 * registers a per-player ad listener, applies an optional start time and extra capabilities, then
 * resolves with playerID. On failure it rejects with code "-1" and the converted error.
 */
package com.ixletor.playback

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.ixletor.ConversionUtils
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.player.ad.brightcove.BrightcoveAdsPlayerBuilder

class CreatePlayerCoroutine(private val playerBuilder: BrightcoveAdsPlayerBuilder, private val module: QpNxgPlayerModule, private val promise: Promise, private val playerID:Int, private val options: ReadableMap?, private val additionalCapabilities: ReadableMap, private val sessionKey: String?) {
suspend operator fun invoke() {
    val context = module.reactContext.applicationContext
    when (val result = playerBuilder.buildAsync(context)) {
        is Result.Success -> {
            val builtPlayer = result.value

            builtPlayer?.let { player ->

                val adPlayerListener = AdPlayerListener(module.reactContext, playerID);
                // Stored by playerID in the module so this player's listener can be found later.
                module.adPlayerListenerList[playerID] = adPlayerListener
                player.registerAdListener(adPlayerListener)

                options?.let {
                    if (it.hasKey("initialStartTimeMillis")) {
                        // JS numbers arrive as doubles and toLong truncates them, so 1500.9
                        // becomes 1500 ms.
                        val startTimeInMS = it.getDouble("initialStartTimeMillis").toLong()
                        player.playbackProperties.initialStartTimeMs = startTimeInMS
                    }
                }
                module.configureAdditionalCapabilities(player, additionalCapabilities, playerID, sessionKey)

                promise.resolve(playerID)
            }
        }
        is Result.Failure -> {
            val err = result.value
            promise.reject("-1", ConversionUtils.toErrorJS(err))
        }
    }
}
}
