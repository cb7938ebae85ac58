package com.ixletor.vstb7.pal

import android.view.MotionEvent
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error

/**
 * A [PALSession] provides convenience functions for operating with GooglePAL's mobile SDK.
 */
interface PALSession {

  /**
   * Before starting playback, invoke this to load the nonce manager and generate a nonce.
   *
   * @return the generated nonce on success, or an [Error] on failure.
   */
  suspend fun initialize(): Result<String, Error>

  /**
   * When the underlying video is touched, provide the motion event also to the pal session to let
   * pal know that someone touched it.
   */
  fun onVideoViewTouch(motionEvent: MotionEvent)

  /**
   * If the ad supports interactions with click attributes (i.e. the ad provides the ability to
   * click through to more content), invoke this.
   */
  fun sendClick()

  /** Notifies PAL once playback has stopped or hits the end of content. */
  fun sendPlaybackEnd()

  /**
   * Update state once playback has resumed. Calls after the initial start are necessary when you
   * allow users to pause playback and then start from a paused state.
   */
  fun sendPlaybackStart()
}
