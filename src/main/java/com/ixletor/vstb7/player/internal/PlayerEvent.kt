/*
 * Sorts player events into sealed groups. UserEvent holds requested actions, PlaybackEvent holds
 * reports from playback, and RawPlayerEvent holds play, pause and stop. SystemEvent declares no
 * subtypes. Most cases are payload-free objects, while the data classes carry seek targets,
 * progress times or errors. Because the classes are sealed, a when over them can cover every case
 * without an else branch.
 */
package com.ixletor.vstb7.player.internal

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.model.SeekPreference

internal sealed class PlayerEvent {
    sealed class UserEvent : PlayerEvent() {
        object Load : UserEvent()
        object Play : UserEvent()
        object Pause : UserEvent()
        object Stop : UserEvent()
        /**
         * A null seekPreference leaves the seek mode unspecified for this request.
         */
        data class Seek(val seekPosMillis: Long, val seekPreference: SeekPreference? = null) :
            UserEvent()

        object SeekBack : UserEvent()
        object SeekForward : UserEvent()
        object SeekToLiveEdge : UserEvent()
        data class Abort(val error: Error) : UserEvent()
    }

    sealed class PlaybackEvent : PlayerEvent() {
        object PlayerDisposed : PlaybackEvent() //triggers upon player dispose...
        object PlaybackReady : PlaybackEvent()
        object PlaybackSeekStart : PlaybackEvent()
        object PlaybackSeekEnd : PlaybackEvent()

        object PlaybackBufferingStart : PlaybackEvent()
        object PlaybackBufferingEnd : PlaybackEvent()
        object PlaybackRenderStart : PlaybackEvent()
        object PlaybackIdle : PlaybackEvent()
        object PlaybackEnded : PlaybackEvent()
        /**
         * Both values are in milliseconds.
         */
        data class PlaybackProgress(
            val currentTimeMillis: Long,
            val durationMillis: Long
        ) : PlaybackEvent()

        data class PlaybackError(val error: Error) : PlaybackEvent()
    }

    sealed class SystemEvent : PlayerEvent()
    /**
     * These share names with the UserEvent cases but are distinct types, so a branch matching
     * UserEvent.Play never matches RawPlayerEvent.Play.
     */
    sealed class RawPlayerEvent : PlayerEvent() {
        object Play : RawPlayerEvent()
        object Pause : RawPlayerEvent()
        object Stop : RawPlayerEvent()
    }
}
