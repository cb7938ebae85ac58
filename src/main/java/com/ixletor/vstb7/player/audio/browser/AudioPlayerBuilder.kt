/*
 * Builds a CorePlayer for audio playback from the playlist items collected by the base builder.
 * Each setter stores one value and returns the same builder, so calls can be chained before build.
 * The first playlist item supplies the content URL, download ID, media type and DRM settings, and
 * the full item list is passed along with them. Background audio playback is always switched on
 * for players made here.
 */
package com.ixletor.vstb7.player.audio.browser

import android.app.Application
import com.ixletor.vstb7.player.MediaPlaylistPlayerBuilder
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerGlobalResources
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.internal.CorePlayer
import com.ixletor.vstb7.player.model.DRMScheme

class AudioPlayerBuilder : MediaPlaylistPlayerBuilder() {
    /**
     * Stays null until isPlayerForHeadUnit is called, and calling it with no argument stores
     * false.
     */
    private var isPlayerForHeadUnit: Boolean? = null

    /**
     * Null unless playerNotificationProperties is called, and it is passed to CorePlayer
     * unchanged.
     */
    private var playerNotificationProperties: PlayerNotificationProperties? = null

    /**
     * Set whether the player is for Head Unit.
     *
     * @param isPlayerForHeadUnit True if the player is used by a head unit, false otherwise.
     * @return The [AudioPlayerBuilder] that called this method.
     */
    fun isPlayerForHeadUnit(isPlayerForHeadUnit: Boolean = false): AudioPlayerBuilder = apply {
        this.isPlayerForHeadUnit = isPlayerForHeadUnit
    }

    /**
     * Define the [PlayerNotificationProperties] used to customize the notification used by
     * the player.
     *
     * @param playerNotificationProperties [PlayerNotificationProperties] used by the player.
     * @return The [AudioPlayerBuilder] that called this method.
     */
    fun playerNotificationProperties(
        playerNotificationProperties: PlayerNotificationProperties
    ): AudioPlayerBuilder = apply { this.playerNotificationProperties = playerNotificationProperties }

    /**
     * Both checks throw IllegalStateException, so callers must pass an Application and add at
     * least one playlist item before building.
     */
    override fun build(platformContext: Any): Player {
        check(platformContext is Application)
        check(mediaPlaylistItems.isNotEmpty())

        val contentURL = mediaPlaylistItems[0].baseConfiguration.contentURL
        // Falls back to the content URL when the first item has no download configuration or no
        // download ID.
        val downloadID = mediaPlaylistItems[0].downloadConfiguration?.downloadID ?: contentURL
        val mediaType = mediaPlaylistItems[0].baseConfiguration.mediaType
        val licenseURL = mediaPlaylistItems[0].drmConfiguration?.licenseURL
        // A missing DRM configuration leaves licenseURL null and picks Widevine as the scheme.
        val drmScheme = mediaPlaylistItems[0].drmConfiguration?.drmScheme ?: DRMScheme.WIDEVINE

        return CorePlayer(
            playbackLooper = PlayerGlobalResources.playbackLooper,
            contentURL = contentURL,
            mediaType = mediaType,
            licenseURL = licenseURL,
            drmScheme = drmScheme,
            downloadID = downloadID,
            mediaPlaylistItems = mediaPlaylistItems,
            appContext = platformContext,
            playerLogger = logger,
            userAgent = userAgent,
            playbackProperties = playbackProperties,
            null,
            null,
            null,
            allowPlaybackOnInsecureDevice = allowPlaybackOnInsecureDevice,
            additionalSecurityPolicy = additionalSecurityPolicy,
            repeatPlaybackOnStreamEnd = repeatPlaybackOnStreamEnd,
            networkStack = networkStack,
            null,
            null,
            null,
            preferredSubtitleLanguage = preferredSubtitleLanguage,
            preferredAudioLanguage = preferredAudioLanguage,
            seekPreference = seekPreference,
            renderingView = renderingView,
            renderingSurface = renderingSurface,
            customHeaders = customHeaders,
            decoderConfiguration = decoderConfiguration,
            enableBackgroundAudioPlayback = true,
            playerNotificationProperties = playerNotificationProperties,
            excludeMediaSession = excludeMediaSession
        )
    }
}
