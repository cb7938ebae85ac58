package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.player.MediaPlaylistItemTransitionInfo
import com.ixletor.vstb7.player.info.playback.MetadataInformation
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.model.VideoSize

/**
 * Unknown event codes fall through and are ignored.
 */
internal fun CorePlayer.dispatchAuxiliaryEvent(event: Int, params: Any?) {
    when (event) {
        201 -> {
            forEachPlayerListener {
                onTrackAvailabilityChanged()
            }
        }
        202 -> {
            playerLogger.trace {
                "Rendering first frame"
            }
        }
        203 -> {
            forEachPlayerListener {
                // A missing or mistyped payload becomes a default VideoSize instead of failing.
                onVideoSizeChanged(params as? com.ixletor.vstb7.player.model.VideoSize
                        ?: VideoSize())
            }
        }
        204 -> {
            forEachPlayerListener {
                // The payload's type only selects which variant to query; listeners receive the
                // adapter's current active variant, not the payload.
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
        205 -> {
            forEachAuxiliaryListener {
                onNetworkInfoChanged(params as? NetworkInformation ?: NetworkInformation())
            }
        }
        206 -> {
            forEachAuxiliaryListener {
                val streamInfo = params as? StreamInformation ?: StreamInformation()
                // Listeners get stats-adjusted info when a session exists, while the monitor
                // always gets the unadjusted streamInfo.
                onStreamInfoChanged(playbackSessionStats?.getUpdatedStreamInfo(streamInfo)
                        ?: streamInfo)

                videoFrameProcessingOffsetMonitor?.adaptMaxBitRateOnLowVideoFrameProcessingOffset(streamInfo)
            }
        }
        207 -> {
            forEachAuxiliaryListener {
                onMetadataInfoChanged(params as MetadataInformation)
            }
        }
        208 -> {
            forEachPlayerListener {
                onAudioVolumeChanged(params as Float)
            }
        }
        // A null payload keeps the current cue points.
        209 -> params?.let { cuePoints = it as List<Long> }
        210 -> {
            forEachPlayerListener {
                // The pair's first and second values go to onRateChanged in that order.
                val rates = params as Pair<Float, Float>
                onRateChanged(rates.first, rates.second)
            }
        }
        211 -> {
            forEachPlayerListener {
                onMediaPlaylistItemTransition(
                        params as? MediaPlaylistItemTransitionInfo
                                ?: return@forEachPlayerListener
                )
            }
        }
        212 -> {
            playerLogger.trace {
                "Player queue has changed"
            }
        }
        213 -> {
            forEachPlayerListener {
                onDeviceAudioVolumeChanged(params as Int)
            }
        }
    }
}
