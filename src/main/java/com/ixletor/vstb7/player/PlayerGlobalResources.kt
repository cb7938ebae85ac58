/*
 * Keeps one process-wide audio-priority thread whose looper players use for playback.
 * acquirePlayerResources starts it only if no looper exists. releasePlayerResources quits it and
 * clears both fields, so a later acquire starts a fresh thread.
 */
package com.ixletor.vstb7.player

import android.os.HandlerThread
import android.os.Looper
import android.os.Process

object PlayerGlobalResources {
  private var playbackThread: HandlerThread? = null
  private var internalPlaybackLooper: Looper? = null
  internal val playbackLooper: Looper? get() = internalPlaybackLooper

  fun acquirePlayerResources() {
    if (internalPlaybackLooper == null) {
      playbackThread = HandlerThread("QPPlayer:Playback", Process.THREAD_PRIORITY_AUDIO).apply {
        start()
      }
      internalPlaybackLooper = playbackThread?.looper
    }
  }

  fun releasePlayerResources() {
    playbackThread?.takeIf { it.isAlive }?.quit()
    internalPlaybackLooper = null
    playbackThread = null
  }
}
