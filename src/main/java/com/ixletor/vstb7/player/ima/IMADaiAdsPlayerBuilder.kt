/*
 * Builds an IMA DAI ad-aware player for a server-side ad insertion request. Fluent setters store
 * an optional ad playback policy, stream URL timeout, UI visibility preference and ads loader
 * manager. build then checks the context and makes sure a usable AdsLoaderManager exists. It loads
 * the request, asks the manager for the stream URL and wraps a base player from PlayerBuilder into
 * an IMADaiAdsPlayer, which it hands back to the manager through setPlayer. build overwrites the
 * manager, preference and policy fields, so their values carry over into later calls on the same
 * builder.
 */
package com.ixletor.vstb7.player.ima

import android.app.Application
import android.content.Context
import android.widget.FrameLayout

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicy
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicyHandler
import com.ixletor.vstb7.player.ima.internal.sdk.AdEventListenerProxy
import com.ixletor.vstb7.player.ima.internal.sdk.AdsLoaderManager
import com.ixletor.vstb7.player.ima.internal.sdk.IMADaiAdsPlayer
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest

/**
 * An IMADaiAdsPlayer builder helps to initialize the IMADaiAdsPlayer and to set up the parameters used to initialize media player.
 * Consider using [AdsLoaderManager] for better player experience.
 */
class IMADaiAdsPlayerBuilder : PlayerBuilder() {

    /**
     * Only read for VOD requests with a stream URL; if still null then, a default cue point policy
     * is stored here and reused by later builds.
     */
    private var adPlaybackPolicy: AdPlaybackPolicy? = null

    /**
     * Only takes effect when build creates its own AdsLoaderManager; with a fresh supplied manager
     * it is logged and ignored.
     */
    private var adUIElementVisibilityPreference: IMAAdUIVisibilityPreference? = null

    /**
     * If null at build time a new manager is created here; if the supplied one reports
     * isAdsLoaderManagerReused, it is replaced.
     */
    private var adsLoaderManager: AdsLoaderManager? = null

    /**
     * Passed unchanged to getStreamURL; null leaves any timeout choice to the manager.
     */
    private var streamURLLoadTimeoutMs: Long? = null

    fun adPlaybackPolicy(adPlaybackPolicy: AdPlaybackPolicy): IMADaiAdsPlayerBuilder = apply {
        this.adPlaybackPolicy = adPlaybackPolicy
    }

    fun setStreamURLLoadTimeoutMs(streamURLLoadTimeoutMs: Long): IMADaiAdsPlayerBuilder = apply {
        this.streamURLLoadTimeoutMs = streamURLLoadTimeoutMs
    }

    @Deprecated("adUIElementVisibilityPreference should be passed in AdsLoaderManagerFactory.createAdsLoaderManager()")
    fun adUIElementVisibilityPreference(adUIElementVisibilityPreference: IMAAdUIVisibilityPreference): IMADaiAdsPlayerBuilder =
        apply {
            this.adUIElementVisibilityPreference = adUIElementVisibilityPreference
        }

    internal fun adsLoaderManager(adsLoaderManager: AdsLoaderManager): IMADaiAdsPlayerBuilder = apply {
        this.adsLoaderManager = adsLoaderManager
    }

    /**
     * @param platformContext Android based context.
     * @param adsRequest SSAI Ad stream request
     * @return An IMADaiAdsPlayer instance wrapped in [Result]
     */
    suspend fun build(
        platformContext: Any?,
        adsRequest: SSAIAdsRequest?
    ): Result<IMAPlayer, Error> {
        // Prevent the App from crashing if a non-Android context is passed in.
        try {
            // check throws for any value that is not an Application, null included; the catch
            // turns that into a Failure, so the later casts to Context cannot fail.
            check(platformContext is Application)
        } catch (e: Exception) {
            defaultPlayerLogger.trace { "Player Builder prerequisites error: ${e.message}" }
            val error: Error = Error.create(524288, "${e.message}")
            return Result.Failure(error)
        }

        // One proxy goes both to the manager's load call and to the built player, linking the
        // request's ad events to that player.
        val eventListenerProxy = AdEventListenerProxy()

        // Only logs; the supplied manager is still used and the preference is dropped.
        adsLoaderManager?.run {
            adUIElementVisibilityPreference?.run {
                defaultPlayerLogger.error {
                    "Ignoring adUIElementVisibilityPreference. The adUIElementVisibilityPreference must be provided in " +
                            "\nAdsLoaderManagerFactory.createAdsLoaderManager(IMAAdUIVisibilityPreference.AD_ATTRIBUTION_AND_COUNTDOWN)."
                }
            }
        }

        if (adsLoaderManager == null) {

            // The builder's own preference is used only on this path, where no manager was
            // supplied.
            adsLoaderManager = AdsLoaderManager(platformContext as Context, adUIElementVisibilityPreference, defaultPlayerLogger)

            defaultPlayerLogger.warn {
                "Creating a new AdsLoaderManager instance, but this might affect video start time. \nTo optimize performance, create an AdsLoaderManager instance using AdsLoaderManagerFactory \nand pass it to imaDaiAdsPlayerBuilder.adsLoaderManager(adsLoaderManager)."
            }

        } else if (adsLoaderManager?.isAdsLoaderManagerReused == true) {

            // Copies the stale manager's preference into the replacement so its UI setting is
            // kept.
            adUIElementVisibilityPreference = adsLoaderManager?.adUIElementVisibilityPreference
            adsLoaderManager = AdsLoaderManager(platformContext as Context, adUIElementVisibilityPreference, defaultPlayerLogger)

            defaultPlayerLogger.error {
                "Stale AdsLoaderManager instance $adsLoaderManager detected. Creating a new AdsLoaderManager instance, but this might affect video start time. \nPlease use a new instance of AdsLoaderManager for every playback. Refer to the AdsLoaderManagerFactory documentation for details."
            }
        }
        // With a null request nothing is loaded, but getStreamURL is still called below.
        adsRequest?.let { adsLoaderManager?.load(it, eventListenerProxy) }

        // A null URL selects the branch in buildIMADAiAdsPlayer that attaches no cue point
        // handler.
        val streamURL = adsLoaderManager?.getStreamURL(streamURLLoadTimeoutMs)
        // Pass the ads rendering view of the adsLoader to build a new IMADaiAdsPlayer
        val adsRenderingView = adsLoaderManager?.adsRenderingView as FrameLayout
        // Any other request type, or a null request, gets no cue point policy handler.
        val isVodPlayback = adsRequest is VodSSAIAdsRequest
        val imaDaiAdsPlayer = buildIMADAiAdsPlayer(
            platformContext,
            streamURL,
            adsRenderingView,
            eventListenerProxy,
            isVodPlayback
        )
        adsLoaderManager?.apply {
            // The manager receives the finished player only after it has been fully built.
            setPlayer(imaDaiAdsPlayer)
        }
        return Result.Success(imaDaiAdsPlayer)
    }

    /**
     * Both branches build the base player with super.build; only a non-null URL sets mediaURL
     * first and, for VOD, adds a cue point handler.
     */
    private fun buildIMADAiAdsPlayer(
        platformContext: Any?,
        streamURL: String?,
        adsRenderingView: FrameLayout,
        adEventListenerProxy: AdEventListenerProxy,
        isVODPlayback: Boolean
    ): IMADaiAdsPlayer =
        if (streamURL != null) {

            // Must come before super.build so the base player is built with the stream URL.
            mediaURL(streamURL)
            // Prepare the video player instance after the url load is completed.
            val mediaPlayer = super.build(platformContext!!)

            val defaultAdCuePointPlaybackPolicyHandler: DefaultAdCuePointPlaybackPolicyHandler? =
                if (isVODPlayback) {
                    if (adPlaybackPolicy == null) {
                        // Stored in the field, so this default is reused by any later build on the
                        // same builder.
                        adPlaybackPolicy = DefaultAdCuePointPlaybackPolicy().apply {
                            setAdPlaybackRules(102, 203, 302, 400, 501)
                        }
                    }

                    DefaultAdCuePointPlaybackPolicyHandler(mediaPlayer, adPlaybackPolicy!!)
                } else {
                    null
                }
            IMADaiAdsPlayer(
                mediaPlayer,
                adsRenderingView,
                adEventListenerProxy,
                defaultAdCuePointPlaybackPolicyHandler,
                defaultPlayerLogger
            )
        } else {

            // Prepare the video player without the media url initially.
            val mediaPlayer = super.build(platformContext!!)
            // Without a URL no cue point handler is attached, even for a VOD request.
            IMADaiAdsPlayer(
                mediaPlayer,
                adsRenderingView,
                adEventListenerProxy,
                null,
                defaultPlayerLogger
            )
        }
}
