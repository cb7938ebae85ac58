/*
 * Builds the player adapters, holding no state of its own between calls. createAdapter first wraps
 * the playlist items and preload configuration in an ExoPlayerMediaPlaylistAdapter. It then passes
 * that playlist adapter, with every other setting, into a new ExoPlayerAdapter, which it returns
 * as a plain PlayerAdapter. createAudioAdapter takes no input and hands back whatever
 * AudioContentMediaControllerAdapter.getInstance() supplies.
 */
package com.ixletor.vstb7.player.internal

import android.content.Context
import android.os.Looper
import android.view.Surface
import android.view.View
import androidx.media3.common.MediaMetadata
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.NetworkStack
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.PlaylistPreloadConfiguration
import com.ixletor.vstb7.player.audio.browser.internal.AudioContentMediaControllerAdapter
import com.ixletor.vstb7.player.internal.exo.ExoPlayerAdapter
import com.ixletor.vstb7.player.internal.exo.defaultAdapterLogger
import com.ixletor.vstb7.player.internal.exo.playlist.ExoPlayerMediaPlaylistAdapter
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.SeekPreference

internal class PlayerAdapterFactory {

    /**
     * Each call builds two new objects. downloadID falls back to contentURL when omitted, and
     * preloadConfiguration is given to both the playlist adapter and the player adapter.
     * customHeaders is passed on as a new mutable map made by toMutableMap, or as null when
     * absent.
     */
    fun createAdapter(
        playbackLooper: Looper? = null,
        contentURL: String,
        mediaType: MediaType,
        licenseURL: String?,
        drmScheme: DRMScheme,
        downloadID: String = contentURL,
        mediaPlaylistItems: List<MediaPlaylistItem>? = null,
        appContext: Context,
        userAgent: String? = null,
        playbackProperties: PlaybackProperties,
        repeatPlaybackOnStreamEnd: Boolean,
        listener: PlayerAdapter.Listener,
        networkStack: NetworkStack,
        mediaMetadata: MediaMetadata? = null,
        preferredAudioMimeTypes: Array<String>? = null,
        preferredVideoMimeTypes: Array<String>? = null,
        preferredSubtitleLanguage: String? = null,
        preferredAudioLanguage: String? = null,
        seekPreference: SeekPreference? = null,
        renderingView: View? = null,
        renderingSurface: Surface? = null,
        logger: Logger? = null,
        customHeaders: Map<String, String>? = null,
        decoderConfiguration: DecoderConfiguration,
        excludeMediaSession: Boolean,
        preloadConfiguration: PlaylistPreloadConfiguration? = null
    ): PlayerAdapter {
        // A null logger means the adapter logs through defaultAdapterLogger.
        val adapterLogger = logger ?: defaultAdapterLogger
        // This has to come first, since ExoPlayerAdapter takes the finished playlist adapter as a
        // constructor argument. A null mediaPlaylistItems is passed on unchanged.
        val playlistAdapter = ExoPlayerMediaPlaylistAdapter(
            appContext = appContext,
            mediaPlaylistItems = mediaPlaylistItems,
            preloadConfiguration = preloadConfiguration,
        )

        // mediaPlaylistItems are deliberately absent here; they are already held by
        // playlistAdapter.
        val adapter: PlayerAdapter = ExoPlayerAdapter(
            playbackLooper = playbackLooper,
            contentURL = contentURL,
            mediaType = mediaType,
            licenseURL = licenseURL,
            drmScheme = drmScheme,
            downloadID = downloadID,
            appContext = appContext,
            userAgent = userAgent,
            playbackProperties = playbackProperties,
            listener = listener,
            networkStack = networkStack,
            mediaMetadata = mediaMetadata,
            preferredAudioMimeTypes = preferredAudioMimeTypes,
            preferredVideoMimeTypes = preferredVideoMimeTypes,
            preferredSubtitleLanguage = preferredSubtitleLanguage,
            preferredAudioLanguage = preferredAudioLanguage,
            seekPreference = seekPreference,
            renderingView = renderingView,
            renderingSurface = renderingSurface,
            adapterLogger = adapterLogger,
            customHeaders = customHeaders?.toMutableMap(),
            repeatPlaybackOnStreamEnd = repeatPlaybackOnStreamEnd,
            exoPlayerMediaPlaylistAdapter = playlistAdapter,
            decoderConfiguration = decoderConfiguration,
            excludeMediaSession = excludeMediaSession,
            preloadConfiguration = preloadConfiguration
        )
        return adapter
    }

    /**
     * None of the createAdapter settings affect this result; the instance comes only from
     * getInstance().
     */
    fun createAudioAdapter(): AudioContentMediaControllerAdapter {
        val adapter: AudioContentMediaControllerAdapter
        adapter = AudioContentMediaControllerAdapter.getInstance()
        return adapter
    }
}
