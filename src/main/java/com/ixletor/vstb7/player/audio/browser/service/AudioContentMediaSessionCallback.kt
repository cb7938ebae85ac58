/*
 * Decides which player and session commands the controllers of a media library session may use,
 * and narrows them as the content changes. onConnect stores the session and gives the
 * notification, automotive and auto-companion controllers the default commands plus two custom
 * actions. The properties action stores a PlayerNotificationProperties. The content-type action,
 * or a direct call to the internal updater, then rebuilds the notification controller's player
 * commands from those properties, or strips playback commands during ads. Live and on-demand
 * narrowing needs both a connected session and received properties, while the ads path needs only
 * the session.
 */
package com.ixletor.vstb7.player.audio.browser.service

import android.os.Build
import android.os.Bundle
import androidx.media3.common.Player
import androidx.media3.common.Player.COMMAND_PLAY_PAUSE
import androidx.media3.common.Player.COMMAND_PREPARE
import androidx.media3.common.Player.COMMAND_SEEK_BACK
import androidx.media3.common.Player.COMMAND_SEEK_FORWARD
import androidx.media3.common.Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM
import androidx.media3.common.Player.COMMAND_SEEK_TO_DEFAULT_POSITION
import androidx.media3.common.Player.COMMAND_SEEK_TO_MEDIA_ITEM
import androidx.media3.common.Player.COMMAND_SEEK_TO_NEXT
import androidx.media3.common.Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM
import androidx.media3.common.Player.COMMAND_SEEK_TO_PREVIOUS
import androidx.media3.common.Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM
import androidx.media3.common.Player.COMMAND_SET_REPEAT_MODE
import androidx.media3.common.Player.COMMAND_SET_SHUFFLE_MODE
import androidx.media3.common.Player.COMMAND_SET_SPEED_AND_PITCH
import androidx.media3.common.Player.COMMAND_STOP
import androidx.media3.common.util.Util
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionCommands
import androidx.media3.session.SessionResult
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties

/**
 * Open for subclassing; the logger defaults to the shared service logger and is only used for
 * trace messages.
 */
open class AudioContentMediaSessionCallback(
    val logger: Logger = audioMediaLibraryServiceLogger
) : MediaLibraryService.MediaLibrarySession.Callback {

    /**
     * Default session and library commands plus the two custom actions handled in onCustomCommand,
     * each built with an empty Bundle. onConnect and every setAvailableCommands call reuse this
     * one set, so changing it changes what the privileged controllers may send.
     */
    private val mediaNotificationSessionCommands =
        MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon()
            .add(SessionCommand(AudioContentLibraryService.PLAYER_NOTIFICATION_PROPERTIES_ACTION, Bundle.EMPTY))
            .add(SessionCommand(AudioContentLibraryService.PLAYER_MEDIA_CONTENT_TYPE_ACTION, Bundle.EMPTY))
            .build()

    /**
     * The 15 playback, seek, speed, shuffle and repeat commands taken away during ads; any Player
     * command not listed here stays available.
     */
    private val allPlayerCommands = listOf(
        COMMAND_PREPARE,
        COMMAND_PLAY_PAUSE,
        COMMAND_STOP,
        COMMAND_SEEK_TO_DEFAULT_POSITION,
        COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
        COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
        COMMAND_SEEK_TO_PREVIOUS,
        COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
        COMMAND_SEEK_TO_NEXT,
        COMMAND_SEEK_TO_MEDIA_ITEM,
        COMMAND_SEEK_BACK,
        COMMAND_SEEK_FORWARD,
        COMMAND_SET_SPEED_AND_PITCH,
        COMMAND_SET_SHUFFLE_MODE,
        COMMAND_SET_REPEAT_MODE
    )

    /**
     * Reassigned on every onConnect, so it holds the session of the last controller to connect;
     * the internal updater checks isInitialized because it can run before any connection.
     */
    private lateinit var activeSession: MediaSession

    /**
     * Stays null until a properties command arrives with a readable parcel; while null, the live
     * and on-demand paths change nothing.
     */
    private var playerNotificationProperties: PlayerNotificationProperties? = null

    /**
     * Starts from every player command, removes those the properties turn off, and applies the
     * result to the given controller only.
     */
    private fun updatePlayerMediaCommands(
        controllerInfo: MediaSession.ControllerInfo,
        isLiveStream: Boolean = false
    ) {
        playerNotificationProperties?.let { properties ->
            val playerCommands = Player.Commands.Builder().addAllCommands().apply {
                // Live content only consults the two ForLive flags, so all seek and skip commands
                // stay enabled for it.
                if (isLiveStream) {
                    if (!properties.showPlayPauseActionsForLive) {
                        remove(COMMAND_PLAY_PAUSE)
                    }
                    if (!properties.showStopActionForLive) {
                        remove(COMMAND_STOP)
                    }
                } else {
                    // SEEK_BACK survives only when showRewindAction and
                    // showRewindActionInCompactView are both true; e.g. rewind true with compact
                    // false still removes it.
                    if (!properties.showRewindAction) {
                        remove(COMMAND_SEEK_BACK)
                    } else {
                        if (!properties.showRewindActionInCompactView) {
                            remove(Player.COMMAND_SEEK_BACK)
                        }
                    }
                    // Same rule as rewind: SEEK_FORWARD needs both the action flag and the
                    // compact-view flag to be true.
                    if (!properties.showFastForwardAction) {
                        remove(COMMAND_SEEK_FORWARD)
                    } else {
                        if (!properties.showFastForwardActionInCompactView) {
                            remove(Player.COMMAND_SEEK_FORWARD)
                        }
                    }
                    // Only the MEDIA_ITEM skip commands are removed; COMMAND_SEEK_TO_PREVIOUS and
                    // COMMAND_SEEK_TO_NEXT remain even when these flags are false.
                    if (!properties.showPreviousAction) {
                        remove(COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                    }
                    if (!properties.showNextAction) {
                        remove(COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                    }
                    if (!properties.showPlayPauseActions) {
                        remove(COMMAND_PLAY_PAUSE)
                    }
                    if (!properties.showStopAction) {
                        remove(COMMAND_STOP)
                    }
                }
            }.build()

            // The session commands are passed again unchanged, so only the player command set
            // differs between calls.
            activeSession.setAvailableCommands(
                controllerInfo,
                mediaNotificationSessionCommands,
                playerCommands
            )
        }
    }

    /**
     * Does not read the notification properties, so ad controls are disabled even before any
     * properties have arrived.
     */
    private fun updatePlayerMediaCommandsForAdsContext(
        controllerInfo: MediaSession.ControllerInfo
    ) {
        val playerCommands = Player.Commands.Builder()
            .addAllCommands().apply {
                for (mediaCommand in allPlayerCommands) {
                    remove(mediaCommand)
                }
            }.build()

        activeSession.setAvailableCommands(
            controllerInfo,
            mediaNotificationSessionCommands,
            playerCommands
        )
    }

    /**
     * isAdPlayback.first marks an ad context and .second whether controls are disabled in it. E.g.
     * (true, true) strips the 15 listed commands, (true, false) rebuilds from properties as
     * non-live content, and (false, _) uses isLiveStream.
     */
    internal fun updatePlayerMediaCommands(
        isLiveStream: Boolean = false,
        isAdPlayback: Pair<Boolean, Boolean> = Pair(false, false)
    ) {
        if (!this::activeSession.isInitialized) return
        // Only the media notification controller is updated; when it is not connected, nothing
        // happens.
        activeSession.mediaNotificationControllerInfo?.let { controllerInfo ->
            if (isAdPlayback.first) {
                if (isAdPlayback.second) {
                    logger.trace { "Disable Player Media Commands For Ads Context" }
                    updatePlayerMediaCommandsForAdsContext(controllerInfo)
                } else {
                    logger.trace { "Enable Player Media Commands" }
                    updatePlayerMediaCommands(controllerInfo)
                }
            } else {
                updatePlayerMediaCommands(controllerInfo, isLiveStream)
            }
        }
    }

    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo
    ): MediaSession.ConnectionResult {
        logger.trace { "Media Controller for package ${controller.packageName} is connecting." }
        activeSession = session
        // Only these three controller kinds may send the two custom actions; any other controller
        // gets the library's default commands.
        return if (session.isMediaNotificationController(controller) ||
            session.isAutomotiveController(controller) ||
            session.isAutoCompanionController(controller)
        ) {
            logger.trace { "Setting Media Notification Session Commands" }
            MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(mediaNotificationSessionCommands)
                .build()
        } else {
            MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .build()
        }
    }

    override fun onPostConnect(session: MediaSession, controller: MediaSession.ControllerInfo) {
        logger.trace { "Controller is connected: $controller" }
    }

    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle
    ): ListenableFuture<SessionResult> {
        // Every action, including unknown ones, completes immediately with RESULT_SUCCESS, even
        // when the parcel is missing.
        when (customCommand.customAction) {
            AudioContentLibraryService.PLAYER_NOTIFICATION_PROPERTIES_ACTION -> {
                // The typed getParcelable overload only exists from API 33 on
                val properties = if (Util.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(
                        AudioContentLibraryService.PLAYER_NOTIFICATION_PROPERTIES_ACTION,
                        PlayerNotificationProperties::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    args.getParcelable<PlayerNotificationProperties>(AudioContentLibraryService.PLAYER_NOTIFICATION_PROPERTIES_ACTION)
                }
                // A missing or unreadable parcel keeps the previous properties. Storing new
                // properties does not refresh the commands; that waits for the next update call.
                properties?.also {
                    logger.trace { "Player Network Notification Properties changed: $it" }
                    playerNotificationProperties = it
                }
            }
            // The boolean is read with the action name as its key and passed as isLiveStream; a
            // missing key reads as false, which selects the on-demand rules.
            AudioContentLibraryService.PLAYER_MEDIA_CONTENT_TYPE_ACTION -> {
                updatePlayerMediaCommands(
                    args.getBoolean(AudioContentLibraryService.PLAYER_MEDIA_CONTENT_TYPE_ACTION)
                )
            }
        }
        return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
    }
}
