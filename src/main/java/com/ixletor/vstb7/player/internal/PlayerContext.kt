package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerAdapter
import java.lang.ref.WeakReference

/**
 * Stores player adapter & events callbacks, common player states & properties like playback pause etc.
 * @property playerAdapter Adapter whose instance these event callbacks belong
 * @property listeners Player event callbacks receivers
 * @property logger Player instance logger
 * @property isPlaybackPauseRequired Flag to indicate whether pause playback required
 * @property isStreamEnded Flag to indicate if stream is ended
 */
internal class PlayerContext(
    val playerAdapter: PlayerAdapter,
    val listeners: List<WeakReference<Player.Listener>>,
    val logger: Logger,
    var isPlaybackPauseRequired: Boolean = false,
    var isStreamEnded: Boolean = false
)
