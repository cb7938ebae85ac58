// Stand-in for androidx.media3:media3-exoplayer-ima's ImaAdsLoader (client-side IMA ads), which no
// registry serves. No ad service is reached: each ad request fails with FAILED_TO_REQUEST_ADS,
// reported to the ad error listener and to the ads media source, which is handed an ad playback
// state without ad groups, so the content plays on its own.
package androidx.media3.exoplayer.ima

import android.content.Context
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import java.io.IOException

class ImaAdsLoader private constructor(
    private val adEventListener: AdEvent.AdEventListener?,
    private val adErrorListener: AdErrorEvent.AdErrorListener?,
) : AdsLoader {

    class Builder(private val context: Context) {
        private var adEventListener: AdEvent.AdEventListener? = null
        private var adErrorListener: AdErrorEvent.AdErrorListener? = null
        private var imaSdkSettings: ImaSdkSettings? = null
        private var mediaLoadTimeoutMs: Int = -1

        fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { adEventListener = listener }
        fun setAdErrorListener(listener: AdErrorEvent.AdErrorListener) = apply { adErrorListener = listener }
        fun setImaSdkSettings(settings: ImaSdkSettings) = apply { imaSdkSettings = settings }
        fun setMediaLoadTimeoutMs(timeoutMs: Int) = apply { mediaLoadTimeoutMs = timeoutMs }
        /**
         * The SDK settings and media load timeout set on the builder are dropped here, while the
         * real loader applies them.
         */
        fun build() = ImaAdsLoader(adEventListener, adErrorListener)
    }

    private var player: Player? = null

    override fun setPlayer(player: Player?) {
        this.player = player
    }

    override fun release() {
        player = null
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {}

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener
    ) {
        val error = AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS,
            "No ad service: ${adTagDataSpec.uri}")
        adErrorListener?.onAdError(object : AdErrorEvent {
            override fun getError() = error
            override fun getUserRequestContext(): Any = Unit
        })
        eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(IOException(error)), adTagDataSpec)
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {}

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {}
}
