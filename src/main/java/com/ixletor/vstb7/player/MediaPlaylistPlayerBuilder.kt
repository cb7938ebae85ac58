package com.ixletor.vstb7.player

import android.app.Application
import android.view.Surface
import android.view.View
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.internal.CorePlayer
import com.ixletor.vstb7.player.internal.defaultCorePlayerLogger
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.SeekPreference

/**
 * Class for building players with configurations, which specially applied to be used for playlist player.
 * This can be use to construct [Player] with additional configurations,
 * specially to be used in [MediaPlaylistPlayer].
 */
open class MediaPlaylistPlayerBuilder {
    /**
     * Items accumulate across calls and are never removed here; order is play order, and
     * duplicates are kept.
     */
    internal var mediaPlaylistItems: MutableList<MediaPlaylistItem> = mutableListOf()
    /**
     * Replaced on every mediaPlaylistItems call, so a later call without a configuration resets it
     * to null for the whole queue.
     */
    private var playlistPreloadConfiguration: PlaylistPreloadConfiguration? = null

    internal var playbackProperties: PlaybackProperties = PlaybackProperties()
    internal var userAgent: String? = null
    internal var logger = defaultCorePlayerLogger
    /**
     * Stays true unless enableSecurityChecks is called.
     */
    internal var allowPlaybackOnInsecureDevice: Boolean = true
    internal var additionalSecurityPolicy: List<Int> = emptyList()
    internal var networkStack: NetworkStack = NetworkStack.BUILT_IN
    internal var seekPreference: SeekPreference? = null
    internal var renderingView: View? = null
    internal var renderingSurface: Surface? = null
    internal var customHeaders: Map<String, String>? = null
    internal var repeatPlaybackOnStreamEnd: Boolean = false
    internal var decoderConfiguration = DecoderConfiguration()
    internal var excludeMediaSession: Boolean = false
    internal var preferredSubtitleLanguage: String? = null
    internal var preferredAudioLanguage: String? = null


    /**
     * API to add a given set of [MediaPlaylistItem] to the player's playback queue. The order of the items in the [mediaPlaylistItems]
     * list will be the order the items will play. Additionally, one can provide a [PlaylistPreloadConfiguration] to indicate that
     * the provided passed items can also be preloaded by the player.
     *
     * Note: we allow chaining so you can use this API multiple times independently to add more items to the player playback queue.
     * @param mediaPlaylistItems playback queue
     * @param playlistPreloadConfiguration optional value indicating the given [mediaPlaylistItems] can be preloaded.
     * @return the created [MediaPlaylistPlayerBuilder]
     */
    fun mediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>, playlistPreloadConfiguration: PlaylistPreloadConfiguration? = null): MediaPlaylistPlayerBuilder {
        this.mediaPlaylistItems.addAll(mediaPlaylistItems)
        // Replaces any configuration given by an earlier call with this one, even null.
        this.playlistPreloadConfiguration = playlistPreloadConfiguration
        return this
    }

    /**
     * API to add a single [MediaPlaylistItem] to the player's playback queue. A new item will be added to the end of the current playback
     * queue that will eventually play after the previous playlist item has completed.
     *
     * @param mediaPlaylistItem item which will be added to the end of the playback queue.
     * @return the created [MediaPlaylistPlayerBuilder]
     */
    fun mediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem): MediaPlaylistPlayerBuilder {
        this.mediaPlaylistItems.add(mediaPlaylistItem)
        return this
    }

    fun userAgent(agent: String): MediaPlaylistPlayerBuilder {
        userAgent = agent
        return this
    }

    fun playbackProperties(properties: PlaybackProperties): MediaPlaylistPlayerBuilder {
        playbackProperties = properties
        return this
    }

    /**
     * Security checks can only be turned on; no builder call sets insecure-device playback back to
     * allowed.
     */
    fun enableSecurityChecks(policies: List<Int>? = null): MediaPlaylistPlayerBuilder {
        allowPlaybackOnInsecureDevice = false
        // A null list leaves any earlier policies in place rather than clearing them.
        policies?.let { additionalSecurityPolicy = it }
        return this
    }

    fun logger(logger: Logger): MediaPlaylistPlayerBuilder {
        this.logger = logger
        return this
    }

    /**
     * Calling this with no argument resets the stack to BUILT_IN.
     */
    fun networkStack(networkStack: NetworkStack = NetworkStack.BUILT_IN): MediaPlaylistPlayerBuilder {
        this.networkStack = networkStack
        return this
    }

    fun seekPreference(seekPreference: SeekPreference): MediaPlaylistPlayerBuilder {
        this.seekPreference = seekPreference
        return this
    }

    fun renderingView(view: View): MediaPlaylistPlayerBuilder {
        this.renderingView = view
        return this
    }

    fun renderingSurface(surface: Surface): MediaPlaylistPlayerBuilder {
        this.renderingSurface = surface
        return this
    }

    fun customHeaders(customHeaders: Map<String, String>): MediaPlaylistPlayerBuilder {
        this.customHeaders = customHeaders
        return this
    }

    fun repeatPlaybackOnStreamEnd(repeatPlayback: Boolean): MediaPlaylistPlayerBuilder {
        this.repeatPlaybackOnStreamEnd = repeatPlayback
        return this
    }

    fun decoderConfiguration(decoderConfiguration: DecoderConfiguration): MediaPlaylistPlayerBuilder {
        this.decoderConfiguration = decoderConfiguration
        return this
    }

    /**
     * Call this API to exclude/include media session support for the current application, including 'mediaSession' ([PlayerExtensions.mediaSession]
     * and [PlayerExtensions.releaseMediaSession]) internal field and related API, if excluded.
     * Note: by default, the media session is included ([excludeMediaSession] = false)
     * @param excludeMediaSession flag to exclude media session control, if true
     */
    fun excludeMediaSession(excludeMediaSession: Boolean): MediaPlaylistPlayerBuilder {
        this.excludeMediaSession = excludeMediaSession
        return this
    }

    fun preferredSubtitleLanguage(@LanguageCode languageCode: String): MediaPlaylistPlayerBuilder {
        this.preferredSubtitleLanguage = languageCode
        return this
    }

    fun preferredAudioLanguage(@LanguageCode languageCode: String): MediaPlaylistPlayerBuilder {
        this.preferredAudioLanguage = languageCode
        return this
    }

    /**
     * Call this API to build and create [Player] media with the given configurations
     * Note: context value must be of [Application] type, if not an exception is thrown,
     *       and mediaPlaylistItems must not be empty
     * @param platformContext context to construct the media player
     * @return the created media player
     */
    open fun build(platformContext: Any): Player {
        // check throws IllegalStateException on a non-Application context or an empty queue,
        // before any item is read.
        check(platformContext is Application)
        check(mediaPlaylistItems.isNotEmpty())

        // The first queued item alone supplies the initial content URL, media type and DRM values
        // passed to the player.
        val contentURL = mediaPlaylistItems[0].baseConfiguration.contentURL
        // Falls back to the content URL when the item has no download configuration or no download
        // ID.
        val contentId = mediaPlaylistItems[0].downloadConfiguration?.downloadID ?: contentURL
        val mediaType = mediaPlaylistItems[0].baseConfiguration.mediaType
        val licenseURL = mediaPlaylistItems[0].drmConfiguration?.licenseURL
        // Defaults to WIDEVINE when the item has no DRM configuration or no scheme; the license
        // URL stays null in the first case.
        val drmScheme = mediaPlaylistItems[0].drmConfiguration?.drmScheme ?: DRMScheme.WIDEVINE

        // The nulls and false fill constructor slots this builder never configures.
        return CorePlayer(
            PlayerGlobalResources.playbackLooper,
            contentURL,
            mediaType,
            licenseURL,
            drmScheme,
            contentId,
            mediaPlaylistItems,
            platformContext,
            logger,
            userAgent,
            playbackProperties,
            null,
            null,
            null,
            allowPlaybackOnInsecureDevice,
            additionalSecurityPolicy,
            repeatPlaybackOnStreamEnd,
            networkStack,
            null,
            null,
            null,
            preferredSubtitleLanguage,
            preferredAudioLanguage,
            seekPreference,
            renderingView,
            renderingSurface,
            customHeaders,
            null,
            decoderConfiguration,
            false,
            null,
            excludeMediaSession,
            playlistPreloadConfiguration
        )
    }
}
