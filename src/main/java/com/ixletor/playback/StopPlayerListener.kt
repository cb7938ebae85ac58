/*
 * Resolves a stop request's promise with null once the player reports IDLE playback, and at that
 * point removes the module's idle notifier from the player. Buffering and seeking states, and
 * other playback states, are ignored.
 */
package com.ixletor.playback

import com.facebook.react.bridge.Promise
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState

class StopPlayerListener(private val player: Player, private val module: QpNxgPlayerModule, private val promise: Promise):
    Player.Listener {
    override fun onStateChange(
        playbackState: PlaybackState,
        bufferingState: BufferingState,
        seekingState: SeekingState
    ) {
        if (playbackState == PlaybackState.IDLE) {
            player.removeListener(module.playerIdleStateNotifier!!)
            promise.resolve(null)
        }
    }

}
