package com.ixletor.vstb7.player

import androidx.media3.common.MediaMetadata
import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType

/**
 * Only baseConfiguration is required; a null section means that feature is not configured for this
 * item.
 */
data class MediaPlaylistItem(
    val baseConfiguration: BaseConfiguration,
    val drmConfiguration: DRMConfiguration? = null,
    val adsConfiguration: AdsConfiguration? = null,
    val downloadConfiguration: DownloadConfiguration? = null,
    val advancedConfiguration: AdvancedConfiguration? = null
) {
    /**
     * contentURL and mediaType have no defaults and must always be supplied.
     */
    data class BaseConfiguration(
        val contentURL: String,
        val mediaType: MediaType,
        val mediaId: String? = null,
        val mediaMetadata: MediaMetadata? = null,
        val customMetadata: String? = null
    )

    /**
     * Widevine is the default scheme when only a license URL or headers are given.
     */
    data class DRMConfiguration(
        val drmScheme: DRMScheme = DRMScheme.WIDEVINE,
        val licenseURL: String? = null,
        val licenseHeaders: Map<String, String>? = null
    )

    /**
     * Ad configuration of a playlist item, wrapping an [AdsConfiguration.AdRequest].
     *
     * The ad request holds the parameters of an ad request, such as the ad tag URL,
     * overlay UI scopes, media load timeout and other ad-related parameters.
     *
     * @property adTagUrl The URL of the ad tag.
     * @property adOverlayUIScopes The overlay UI scopes for the ad.
     * @property loadMediaTimeoutMs The timeout in milliseconds for loading ad media. Default is 10000.
     * @property languageTag The language tag for the ad request.
     * @property adsId The ads ID for the content.
     * @property apiKey The API key for the ad request.
     * @property format The format of the content, defaulting to DASH.
     * @property streamActivityMonitorId The stream activity monitor ID.
     * @property adTagParameters A map of key-value pairs to include in the ad request.
     * @property manifestSuffix The manifest suffix for the ad request.
     * @property contentUrl The URL of the content.
     * @property contentSourceId The content source ID.
     * @property videoId The video ID.
     * @property assetKey The asset key.
     * @property authToken The authorization token for the ad request.
     */
    data class AdsConfiguration(val adRequest: AdRequest) {
        /**
         * adTagUrl is the only var, so changing it after construction also changes equals and
         * hashCode; do not mutate an instance while it is a map key or set member.
         * loadMediaTimeoutMs defaults to 10000 ms, which is 10 s. adTagParameters defaults to an
         * empty map but may also be null.
         */
        data class AdRequest(
            override var adTagUrl: String? = null,
            override val adOverlayUIScopes: List<AdOverlayUIScope> = emptyList(),
            override val loadMediaTimeoutMs: Int? = 10000,
            override val languageTag: String? = null,

            val adsId: String? = null,
            val apiKey: String? = null,
            val format: MediaType = MediaType.DASH,
            val streamActivityMonitorId: String? = null,

            /**
             * A map of ad tag parameters, as key-value pairs added to the ad request.
             */
            val adTagParameters: Map<String, String>? = emptyMap(),

            val manifestSuffix: String? = null,

            val contentUrl: String? = null,
            val contentSourceId: String? = null,
            val videoId: String? = null,

            val assetKey: String? = null,
            val authToken: String? = null
        ) : com.ixletor.vstb7.player.ad.AdRequest
    }

    data class DownloadConfiguration(
        val downloadID: String
    )

    /**
     * Advanced configuration with additional ad and subtitle URLs.
     *
     * @param vastURL The VAST URL.
     * @param vmapURL The VMAP URL.
     * @param webVttURL The WebVTT URL.
     */
    data class AdvancedConfiguration(
        val vastURL: String? = null,
        val vmapURL: String? = null,
        val webVttURL: String? = null
    )

    /**
     * Only the base configuration is required up front. Each setter replaces any earlier value,
     * and there is no way to clear a section back to null once it is set.
     */
    open class Builder(private var baseConfiguration: BaseConfiguration) {
        private var drmConfiguration: DRMConfiguration? = null
        private var adsConfiguration: AdsConfiguration? = null
        private var downloadConfiguration: DownloadConfiguration? = null
        private var advancedConfiguration: AdvancedConfiguration? = null

        fun drmConfiguration(
            drmConfiguration: DRMConfiguration
        ): Builder {
            this.drmConfiguration = drmConfiguration
            return this
        }

        fun adsConfiguration(adsConfiguration: AdsConfiguration): Builder {
            this.adsConfiguration = adsConfiguration
            return this
        }

        fun downloadConfiguration(downloadConfiguration: DownloadConfiguration): Builder {
            this.downloadConfiguration = downloadConfiguration
            return this
        }

        fun advancedConfiguration(advancedConfiguration: AdvancedConfiguration): Builder {
            this.advancedConfiguration = advancedConfiguration
            return this
        }

        /**
         * Each call makes a new item from the current builder state, so the builder can be reused.
         * The configuration objects are passed by reference, not copied.
         */
        open fun build(): MediaPlaylistItem {
            return MediaPlaylistItem(
                baseConfiguration = baseConfiguration,
                drmConfiguration = drmConfiguration,
                adsConfiguration = adsConfiguration,
                downloadConfiguration = downloadConfiguration,
                advancedConfiguration = advancedConfiguration
            )
        }
    }

}
