/*
 * Builds a Brightcove ad-aware player asynchronously. It first checks that the context is an
 * Application, then may get a PAL nonce and put it into the media and VMAP URLs. It then downloads
 * the VMAP and WebVTT data and builds the base player, wrapping it with ad cue points and a
 * playback policy handler. The setters only store fields that buildAsync reads, so they must be
 * called before it. buildAsync also calls the superclass logger and mediaURL setters, so a build
 * changes the base builder's state.
 */
package com.ixletor.vstb7.player.ad.brightcove

import android.app.Application
import android.content.Context
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.pal.PALFactory
import com.ixletor.vstb7.pal.PALSession
import com.ixletor.vstb7.pal.model.PALConfiguration
import com.ixletor.vstb7.player.PlaybackPolicyHandler
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.ad.AdPlaybackPolicy
import com.ixletor.vstb7.player.ad.brightcove.internal.BrightcoveAdsPlayer
import com.ixletor.vstb7.player.ad.brightcove.internal.util.handleVMAPAndWebVTTSequentialDownloads
import com.ixletor.vstb7.player.ad.brightcove.model.BrightcoveAdCuePoint
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicy
import com.ixletor.vstb7.player.ad.cuepoint.policy.DefaultAdCuePointPlaybackPolicyHandler
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.util.WebVTTThumbnailMetadata

/**
 * A builder for a [BrightcoveAdsPlayer].
 */
class BrightcoveAdsPlayerBuilder : PlayerBuilder() {

    /**
     * Used only to construct DefaultAdCuePointPlaybackPolicyHandler when no handler has been
     * supplied.
     */
    private var adPlaybackPolicy: AdPlaybackPolicy = DefaultAdCuePointPlaybackPolicy()
    /**
     * Once assigned by the setter, this value is kept for any later build; when unset, each build
     * creates its own default handler.
     */
    private var playbackPolicyHandler: PlaybackPolicyHandler? = null
    private var playbackPolicyHandlerListener: PlaybackPolicyHandler.Listener? = null

    /**
     * When null, no VMAP or WebVTT download happens, so cue points, thumbnails and the channel id
     * all stay null.
     */
    private var vmapURL: String? = null
    /**
     * A PAL session is created only when this is set and the media or VMAP URL contains the nonce
     * token.
     */
    private var palConfiguration: PALConfiguration? = null
    private var allowPALSessionDataStorage: Boolean = false

    /**
     * Creates the Player.
     *
     * @param platformContext For Android (Application/Activity/Fragment/View/Service)
     * @return player
     *
     * @see PlayerBuilder.build
     */
    @Deprecated("Use buildAsync, which loads the VMAP ads and the PAL nonce")
    override fun build(platformContext: Any): Player = super.build(platformContext)

    /**
     * Asynchronously creates a [BrightcoveAdsPlayer]
     *
     * @param platformContext For Android, must be an [Application]
     * @param logger [Logger] instance to be used
     * @return result containing [BrightcoveAdsPlayer] & [Error]
     */
    suspend fun buildAsync(platformContext: Any, logger: Logger = defaultPlayerLogger): Result<BrightcovePlayer, Error> {

        try {
            // A non-Application context makes check throw IllegalStateException, which is turned
            // into a Failure with code 527619; defaultPlayerLogger is used here rather than the
            // logger argument.
            check(platformContext is Application)
        } catch (e: Exception) {
            defaultPlayerLogger.trace { "Player Builder prerequisites error: ${e.message}" }
            return Result.Failure(Error.create(
                    527619,
                    "Player build prerequisites check failure: ${e.message}"
            ))
        }

        val isMediaUrlAllowsPAL = mediaURL.isNotEmpty() && mediaURL.contains(PAL_SESSION_NONCE_TOKEN_URL_QUERY_PARAM_TEMPLATE)

        val isVmapUrlAllowsPAL = vmapURL?.contains(PAL_SESSION_NONCE_TOKEN_URL_QUERY_PARAM_TEMPLATE) ?: false

        // URLs with the PAL nonce applied; the builder's own values stay unchanged
        var finalMediaURL: String = mediaURL
        var finalVmapURL: String? = vmapURL
        var palSession: PALSession? = null

        // If neither URL has the token, no PAL session is created and palSession stays null.
        if (isMediaUrlAllowsPAL || isVmapUrlAllowsPAL) {

            // A null palConfiguration leaves palSession null, so both URLs keep the literal token.
            palSession = palConfiguration?.let { palConfig ->
                PALFactory.createPALSession(
                        platformContext as Context,
                        palConfig,
                        allowPALSessionDataStorage
                )
            }

            palSession?.let { session ->
                when (val result = session.initialize()) {
                    is Result.Success -> {

                        if (isMediaUrlAllowsPAL) {
                            // replace swaps every occurrence, case-sensitively; with nonce "abc",
                            // "?n=~pal-nonce~" becomes "?n=abc".
                            finalMediaURL = mediaURL.replace(
                                    PAL_SESSION_NONCE_TOKEN_URL_QUERY_PARAM_TEMPLATE,
                                    result.value,
                                    false
                            )
                        }

                        if (isVmapUrlAllowsPAL) {
                            finalVmapURL = vmapURL?.replace(PAL_SESSION_NONCE_TOKEN_URL_QUERY_PARAM_TEMPLATE,
                                    result.value,
                                    false)
                        }
                    }

                    is Result.Failure -> {
                        // On failure both URLs keep the token and the build continues; the session
                        // is still passed to the player.
                        defaultPlayerLogger.trace { result.value.toString() }
                    }
                }
            }
        }

        // result is null only when there is no VMAP URL. Its second member is a download error,
        // and its first member carries the channel id, the cue points and the thumbnail metadata.
        val result = finalVmapURL?.run {
            handleVMAPAndWebVTTSequentialDownloads(this, logger)
        }

        var adCuePoints: List<BrightcoveAdCuePoint>? = null
        var webVTTThumbnailMetadata: List<WebVTTThumbnailMetadata>? = null
        var channelId: String? = null

        if (result != null) {
            val downloadError = result.second
            if (downloadError != null) {
                defaultPlayerLogger.trace { downloadError.toString() }
                // Returns before the base builder is touched, so no logger or mediaURL is written
                // on this path.
                return Result.Failure(downloadError)
            }

            adCuePoints = result.first?.second
            webVTTThumbnailMetadata = result.first?.third
            try {
                // When a VMAP was downloaded, a null channel id fails the build with the same
                // 527619 code as the context check.
                channelId = checkNotNull(result.first?.first)
            } catch (e: Exception) {
                defaultPlayerLogger.trace { "Player Builder prerequisites error: ${e.message}" }
                return Result.Failure(Error.create(
                        527619,
                        "Player build prerequisites check failure: ${e.message}"
                ))
            }
        }

        // Create player instance
        val player = buildBrightcoveAdsPlayer(
                contentURL = channelId ?: finalMediaURL,
                adCuePoints = adCuePoints,
                webVTTThumbnailMetadata = webVTTThumbnailMetadata,
                platformContext = platformContext,
                logger = logger,
                palSession = palSession
        )

        // The player's content URL is the channel id when VMAP data was loaded, and otherwise the
        // possibly nonce-substituted media URL.
        return Result.Success(player)
    }

    /**
     * Sets ad playback policy.
     * @param adPlaybackPolicy
     */
    fun adPlaybackPolicy(adPlaybackPolicy: AdPlaybackPolicy): BrightcoveAdsPlayerBuilder {
        // Each setter returns this so calls can be chained before buildAsync.
        this.adPlaybackPolicy = adPlaybackPolicy
        return this
    }

    /**
     * Sets playback policy handler
     * @param playbackPolicyHandler
     */
    fun playbackPolicyHandler(playbackPolicyHandler: PlaybackPolicyHandler): BrightcoveAdsPlayerBuilder {
        this.playbackPolicyHandler = playbackPolicyHandler
        return this
    }

    /**
     * Sets playback policy handler listener
     * @param playbackPolicyHandlerListener
     */
    fun playbackPolicyHandlerListener(playbackPolicyHandlerListener: PlaybackPolicyHandler.Listener): BrightcoveAdsPlayerBuilder {
        this.playbackPolicyHandlerListener = playbackPolicyHandlerListener
        return this
    }

    /**
     * Sets VMAP URL.
     *
     * The VMAP URL cannot always be loaded during the creation step of an instance, as it may contain dynamic fields dependant on a [PALSession]
     * @param vmapURL
     */
    fun vmapURL(vmapURL: String): BrightcoveAdsPlayerBuilder {
        // A URL containing "~pal-nonce~" is downloaded only after the token has been replaced, if
        // a PAL session initialized.
        this.vmapURL = vmapURL
        return this
    }

    /**
     * Sets PAL configuration.
     * @param palConfiguration
     * @param allowPALSessionDataStorage
     */
    fun palConfiguration(palConfiguration: PALConfiguration,
                         allowPALSessionDataStorage: Boolean = false): BrightcoveAdsPlayerBuilder {
        this.palConfiguration = palConfiguration
        // Passed straight to PALFactory.createPALSession when the session is made.
        this.allowPALSessionDataStorage = allowPALSessionDataStorage
        return this
    }

    // Private Functions
    private fun buildBrightcoveAdsPlayer(
            contentURL: String,
            adCuePoints: List<BrightcoveAdCuePoint>?,
            webVTTThumbnailMetadata: List<WebVTTThumbnailMetadata>?,
            platformContext: Any,
            palSession: PALSession? = null,
            logger: Logger = defaultPlayerLogger
    ): BrightcoveAdsPlayer {

        // Inject logger instance
        super.logger(logger)

        // Update media URL
        super.mediaURL(contentURL)

        // super.build reads the logger and media URL set just above, so those two calls must come
        // before it.
        val composablePlayer = super.build(platformContext).composablePlayerWith()

        // Create the policy handler in case API is accessed without playbackPolicyHandler
        val policyHandler = playbackPolicyHandler
                ?: DefaultAdCuePointPlaybackPolicyHandler(composablePlayer, adPlaybackPolicy)

        // The handler passed here is non-null by now, because the line above fills it with a
        // default when none was set.
        return BrightcoveAdsPlayer(
                composablePlayer,
                adCuePoints,
                webVTTThumbnailMetadata,
                policyHandler,
                playbackPolicyHandlerListener,
                palSession,
                logger
        )
    }

}
