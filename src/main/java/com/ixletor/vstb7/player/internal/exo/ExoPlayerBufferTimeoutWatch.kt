/*
 * Counts down a buffering timeout, logging remaining whole seconds each second; on expiry it
 * clears the shared bufferTimeoutWatch reference and reports playback error 533 to the adapter's
 * listener.
 */
package com.ixletor.vstb7.player.internal.exo

import android.os.CountDownTimer
import com.ixletor.vstb7.player.playbackError

internal class ExoPlayerBufferTimeoutWatch(
    timeOutMs: Long,
    private val adapter: ExoPlayerAdapter
) :
    CountDownTimer(timeOutMs, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 4500 ms left logs as 4.
        adapter.adapterLogger.trace {
            "TimerBuffering : ${
                millisUntilFinished / 1000
            } Seconds "
        }
    }

    override fun onFinish() {
        bufferTimeoutWatch = null
        adapter.listener.onError(
            playbackError(
                533, "Error Occurred while Buffering Content."
            )
        )
        adapter.adapterLogger.trace { "Error Thrown on TimerBuffering Timeout" }
    }
}
