package tv.garrorel.app.presentation.playback

import androidx.lifecycle.ViewModel
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.player.model.PlaybackProperties

// This file is part 3 of 9 of the PlayerViewModel class. It shows the suspend function that
// assembles a PlaybackProperties.Builder from the stored playback settings.
// Members used here and declared in other parts:
//   private suspend fun getPlaybackProperties(key: String): Long
//   private suspend fun getPlaybackFloatProperties(key: String): Float
//   suspend fun getPlaybackBooleanProperties(key: String): Boolean
@Suppress("DEPRECATION")
class PlayerViewModel : ViewModel(), UserAuthorizationDelegate {

    /**
     * Returns the builder unbuilt so callers can still add settings. A stored 0 means "not set",
     * so the builder keeps its own default for that key.
     */
    suspend fun buildPlaybackProperties(): PlaybackProperties.Builder {
        val playbackPropertiesBuilder = PlaybackProperties.Builder()
        // Each value is read twice, once for the check and once to apply it. The Long is narrowed
        // with toInt() before it is passed on.
        if( 0L != getPlaybackProperties("preferredInitialBufferDurationMs")){
            playbackPropertiesBuilder.preferredInitialBufferDurationMs(getPlaybackProperties("preferredInitialBufferDurationMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMaxBufferDurationMs")){
            playbackPropertiesBuilder.preferredMaxBufferDurationMs(getPlaybackProperties("preferredMaxBufferDurationMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMinBufferDurationMs")){
            playbackPropertiesBuilder.preferredMinBufferDurationMs(getPlaybackProperties("preferredMinBufferDurationMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredConnectTimeoutMs")){
            playbackPropertiesBuilder.preferredConnectTimeoutMs(getPlaybackProperties("preferredConnectTimeoutMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredReadTimeoutMs")){
            playbackPropertiesBuilder.preferredReadTimeoutMs(getPlaybackProperties("preferredReadTimeoutMs").toInt())
        }

        // Unlike the other checks, zero is tested after toInt(), so it is judged on the converted
        // Int value rather than on the stored Long.
        if( 0 != getPlaybackProperties("preferredMinLoadableRetryCountMs").toInt()){
            playbackPropertiesBuilder.preferredMinLoadableRetryCount(getPlaybackProperties("preferredMinLoadableRetryCountMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredInitialNetworkBandwidth")){
            // The bandwidth is passed as the full Long, without narrowing.
            playbackPropertiesBuilder.preferredInitialNetworkBandwidth(getPlaybackProperties("preferredInitialNetworkBandwidth"))
        }

        if( 0L != getPlaybackProperties("preferredMinDurationForQualityIncreaseMs")){
            playbackPropertiesBuilder.preferredMinDurationForQualityIncreaseMs(getPlaybackProperties("preferredMinDurationForQualityIncreaseMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMaxDurationForQualityDecreaseMs")){
            playbackPropertiesBuilder.preferredMaxDurationForQualityDecreaseMs(getPlaybackProperties("preferredMaxDurationForQualityDecreaseMs").toInt())
        }

        // As with the zero checks above, 0.0f counts as unset; any other fraction is applied.
        if(0.0f == getPlaybackFloatProperties("preferredBandwidthFraction")){

        }else{
            playbackPropertiesBuilder.preferredBandwidthFraction(getPlaybackFloatProperties("preferredBandwidthFraction"))
        }

        if( 0L != getPlaybackProperties("preferredMaxPlaybackRecoveryRetryCount")){
            playbackPropertiesBuilder.preferredMaxPlaybackRecoveryRetryCount(getPlaybackProperties("preferredMaxPlaybackRecoveryRetryCount").toInt())
        }

        if( 0L != getPlaybackProperties("preferredMinDurationToRetainAfterDiscardMs")){
            playbackPropertiesBuilder.preferredMinDurationToRetainAfterDiscardMs(getPlaybackProperties("preferredMinDurationToRetainAfterDiscardMs").toInt())
        }

        if( 0L != getPlaybackProperties("preferredBufferDurationAfterRebufferMs")){
            playbackPropertiesBuilder.preferredBufferDurationAfterRebufferMs(getPlaybackProperties("preferredBufferDurationAfterRebufferMs").toInt())
        }

        // This is always applied, so a stored false is passed on rather than left to the builder
        // default.
        playbackPropertiesBuilder.asyncCodecProcessing(getPlaybackBooleanProperties("asyncCodecProcessing"))

        // No media session playback actions are reported.
        playbackPropertiesBuilder.mediaSessionPlaybackActions()
        return playbackPropertiesBuilder
    }

}
