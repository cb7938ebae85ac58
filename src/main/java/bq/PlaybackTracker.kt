/*
 * Watches playback of the home feed every interval seconds while the feed is started.
 */
package bq

import android.content.Context

object PlaybackTracker {
    private var context: Context? = null
    private var intervalSeconds = 0L

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun setInterval(seconds: Long) {
        intervalSeconds = seconds
    }

    fun release() {
        context = null
    }
}
