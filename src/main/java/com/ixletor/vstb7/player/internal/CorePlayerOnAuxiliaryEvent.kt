/*
 * Maps adapter auxiliary event codes to Player and auxiliary listener callbacks, run on the main
 * scope via onAuxiliaryEvent. Each branch casts the untyped params. Some use safe casts with
 * defaults, others cast directly and throw on a mismatch, and unknown codes are ignored.
 */
package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.player.MediaPlaylistItemTransitionInfo
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.info.playback.MetadataInformation
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.model.VideoSize

internal fun CorePlayer.dispatchAuxiliaryEvent(event: Int, params: Any?) {
    when (event) {
        PlayerAdapter.EV_AUX_TRACK_AVAILABILITY_CHANGED -> {
            forEachPlayerListener {
                onTrackAvailabilityChanged()
            }
        }
        PlayerAdapter.EV_AUX_RENDERED_FIRST_FRAME -> {
            playerLogger.trace {
                "Rendering first frame"
            }
        }
        PlayerAdapter.EV_AUX_VIDEO_SIZE_CHANGED -> {
            forEachPlayerListener {
                // Missing or wrong-typed params fall back to a default VideoSize, just as network
                // info falls back to a default NetworkInformation.
                onVideoSizeChanged(params as? com.ixletor.vstb7.player.model.VideoSize
                        ?: VideoSize())
            }
        }
        PlayerAdapter.EV_AUX_TRACK_SELECTION_CHANGED -> {
            forEachPlayerListener {
                // params only selects the track type; the variant passed on is re-read from the
                // adapter, once per listener.
                when ((params as TrackVariantInfo).type) {
                    TrackVariantInfo.Type.VIDEO -> onActiveTrackVariantChanged(playerAdapter.activeTrackVariant(TrackVariantInfo.Type.VIDEO))
                    TrackVariantInfo.Type.AUDIO -> onActiveTrackVariantChanged(playerAdapter.activeTrackVariant(TrackVariantInfo.Type.AUDIO))
                    TrackVariantInfo.Type.TEXT -> onActiveTrackVariantChanged(playerAdapter.activeTrackVariant(TrackVariantInfo.Type.TEXT))
                    TrackVariantInfo.Type.UNKNOWN -> playerLogger.error {
                        "Active track of unknown type just got selected: $params"
                    }
                }
            }
        }
        PlayerAdapter.EV_AUX_NETWORK_INFO_CHANGED -> {
            forEachAuxiliaryListener {
                onNetworkInfoChanged(params as? NetworkInformation ?: NetworkInformation())
            }
        }
        PlayerAdapter.EV_AUX_STREAM_INFO_CHANGED -> {
            forEachAuxiliaryListener {
                // Listeners get the stats-enriched copy when live session stats exist, but the
                // monitor below gets the raw stream info.
                val streamInfo = params as? StreamInformation ?: StreamInformation()
                onStreamInfoChanged(playbackSessionStats?.getUpdatedStreamInfo(streamInfo)
                        ?: streamInfo)

                // This call sits inside the listener loop, so the monitor runs once per live
                // auxiliary listener and not at all when there is none.
                videoFrameProcessingOffsetMonitor?.adaptMaxBitRateOnLowVideoFrameProcessingOffset(streamInfo)
            }
        }
        PlayerAdapter.EV_AUX_METADATA_INFO_CHANGED -> {
            forEachAuxiliaryListener {
                onMetadataInfoChanged(params as MetadataInformation)
            }
        }
        PlayerAdapter.EV_AUX_AUDIO_VOLUME_CHANGED -> {
            forEachPlayerListener {
                onAudioVolumeChanged(params as Float)
            }
        }
        // Null params leave the cues unchanged, and the cuePoints setter also ignores an empty
        // list.
        PlayerAdapter.EV_AUX_AD_CUES -> params?.let { cuePoints = it as List<Long> }
        PlayerAdapter.EV_AUX_RATE_CHANGED -> {
            forEachPlayerListener {
                // The pair's first and second values go to onRateChanged in that order.
                val rates = params as Pair<Float, Float>
                onRateChanged(rates.first, rates.second)
            }
        }
        PlayerAdapter.EV_AUX_MEDIA_PLAYLIST_ITEM_TRANSITION -> {
            forEachPlayerListener {
                // Wrong-typed params skip only the current listener; the loop goes on to the next
                // one.
                onMediaPlaylistItemTransition(
                        params as? MediaPlaylistItemTransitionInfo
                                ?: return@forEachPlayerListener
                )
            }
        }
        PlayerAdapter.EV_AUX_ON_PLAYER_QUEUE_CHANGED -> {
            playerLogger.trace {
                "Player queue has changed"
            }
        }
        PlayerAdapter.EV_AUX_DEVICE_AUDIO_VOLUME_CHANGED -> {
            forEachPlayerListener {
                onDeviceAudioVolumeChanged(params as Int)
            }
        }
    }
}
