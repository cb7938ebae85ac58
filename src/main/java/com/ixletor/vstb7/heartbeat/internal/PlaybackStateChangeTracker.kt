/*
 * Property delegate that tells its owner whether the latest assignment changed the playback state.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.ixletor.vstb7.player.model.PlaybackState

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class PlaybackStateChangeTracker(
    initialValue: PlaybackState?,
    private val owner: HeartbeatManagerImpl,
) : ObservableProperty<PlaybackState?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: PlaybackState?, newValue: PlaybackState?) {
        // Assigning an equal value, including null over null, resets the flag to false.
        owner.isPlaybackStateChanged = oldValue != newValue
    }
}
