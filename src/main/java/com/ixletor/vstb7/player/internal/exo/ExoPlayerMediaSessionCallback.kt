/*
 * Handles controller connections to the media session, accepting each one while limiting its
 * available player commands to those the adapter derives from the configured media-session
 * playback actions.
 */
package com.ixletor.vstb7.player.internal.exo

import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaSession

@OptIn(UnstableApi::class)
internal class ExoPlayerMediaSessionCallback(
    private val exoPlayerAdapter: ExoPlayerAdapter
) : MediaSession.Callback {
    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo
    ): MediaSession.ConnectionResult {
        exoPlayerAdapter.adapterLogger.info { "MediaSession onConnect from package: ${controller.packageName}" }
        // Recomputed on every connection rather than stored here, and the controller's package
        // plays no part in the choice.
        var supportedPlayerCommands =
            exoPlayerAdapter.getSupportedPlayerCommands(exoPlayerAdapter.playbackProperties.mediaSessionPlaybackActions)

        exoPlayerAdapter.adapterLogger.info { "MediaSession Final supported player commands: $supportedPlayerCommands" }
        return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
            .setAvailablePlayerCommands(supportedPlayerCommands)
            .build()
    }
}
