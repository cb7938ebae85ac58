/*
 * Forwards one player's stream, metadata and network information to JS as device events
 * (onStreamInfoChanged, onMetadataInfoChanged, onNetworkInfoChanged), each with the playerID.
 */
package com.ixletor.playback

import com.facebook.react.bridge.ReactContext
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.info.playback.MetadataInformation
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation

/**
 * Each event is tagged with the playerID fixed at construction, so every player needs its own
 * instance registered on it.
 */
class PlayerAuxiliaryListener(private val reactContext: ReactContext, private val playerID: Int) : Player.AuxiliaryListener {
    override fun onStreamInfoChanged(streamInfo: StreamInformation) =
        reactContext.emitPlayerEvent("onStreamInfoChanged", playerID) {
            // The converted stream information goes nested under "streamInfo" beside playerID, not
            // spread into the payload's top level.
            putMap("streamInfo", PlaybackConversionUtils.toWritableMap(streamInfo))
        }

    override fun onMetadataInfoChanged(metadataInfo: MetadataInformation) =
        reactContext.emitPlayerEvent("onMetadataInfoChanged", playerID) {
            // The metadata map sits under its own key, so JS reads payload.metadataInfo rather
            // than top-level fields.
            putMap("metadataInfo", PlaybackConversionUtils.toWritableMap(metadataInfo))
        }

    override fun onNetworkInfoChanged(networkInfo: NetworkInformation) =
        reactContext.emitPlayerEvent("onNetworkInfoChanged", playerID) {
            // The network map is nested under "networkInfo" the same way.
            putMap("networkInfo", PlaybackConversionUtils.toWritableMap(networkInfo))
        }
}
