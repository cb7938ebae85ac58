// Stand-in for androidx.media3:media3-exoplayer-ima's ImaServerSideAdInsertionMediaSource (IMA DAI
// streams), which no registry serves. No DAI service is reached: building a stream reports
// STREAM_INITIALIZATION_FAILED to the ad error listener and plays the request's contentUrl, when it
// has one, without ads.
package androidx.media3.exoplayer.ima

import android.content.Context
import android.net.Uri
import androidx.media3.common.AdViewProvider
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings

object ImaServerSideAdInsertionMediaSource {

    class AdsLoader private constructor(internal val adErrorListener: AdErrorEvent.AdErrorListener?) {
        class Builder(private val context: Context, private val adViewProvider: AdViewProvider) {
            private var adEventListener: AdEvent.AdEventListener? = null
            private var adErrorListener: AdErrorEvent.AdErrorListener? = null
            private var imaSdkSettings: ImaSdkSettings? = null

            fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { adEventListener = listener }
            fun setAdErrorListener(listener: AdErrorEvent.AdErrorListener) = apply { adErrorListener = listener }
            fun setImaSdkSettings(settings: ImaSdkSettings) = apply { imaSdkSettings = settings }
            /**
             * Only the error listener reaches the loader. The ad event listener, SDK settings,
             * context and view provider are dropped, while the real loader uses them.
             */
            fun build() = AdsLoader(adErrorListener)
        }

        private var player: ExoPlayer? = null

        fun setPlayer(player: ExoPlayer) {
            this.player = player
        }

        fun release() {
            player = null
        }
    }

    class Factory(private val adsLoader: AdsLoader, private val contentMediaSourceFactory: MediaSource.Factory) :
        MediaSource.Factory {

        override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider) =
            apply { contentMediaSourceFactory.setDrmSessionManagerProvider(provider) }

        override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy) =
            apply { contentMediaSourceFactory.setLoadErrorHandlingPolicy(policy) }

        override fun getSupportedTypes(): IntArray = contentMediaSourceFactory.supportedTypes

        override fun createMediaSource(mediaItem: MediaItem): MediaSource {
            val uri = mediaItem.localConfiguration?.uri ?: Uri.EMPTY
            val error = AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.STREAM_INITIALIZATION_FAILED,
                "No DAI service: $uri")
            adsLoader.adErrorListener?.onAdError(object : AdErrorEvent {
                override fun getError() = error
                override fun getUserRequestContext(): Any = Unit
            })
            val contentUrl = uri.getQueryParameter("contentUrl")
            return contentMediaSourceFactory.createMediaSource(
                if (contentUrl != null) mediaItem.buildUpon().setUri(contentUrl).build() else mediaItem
            )
        }
    }
}
