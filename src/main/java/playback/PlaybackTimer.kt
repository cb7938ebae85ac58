/*
 * Ticks while a feed screen is attached, every interval seconds, counting the seconds watched on it.
 */
package playback

import android.app.Activity
import android.os.Handler
import android.os.Looper

object PlaybackTimer {
    private val handler = Handler(Looper.getMainLooper())
    private var intervalSeconds = 1L
    var watchedSeconds = 0L
        private set
    private val tick = object : Runnable {
        override fun run() {
            watchedSeconds += intervalSeconds
            handler.postDelayed(this, intervalSeconds * 1000)
        }
    }

    fun attach(activity: Activity) {
        detach()
        watchedSeconds = 0
        handler.postDelayed(tick, intervalSeconds * 1000)
    }

    fun setInterval(seconds: Long) {
        intervalSeconds = seconds
    }

    fun detach() {
        handler.removeCallbacks(tick)
    }
}
