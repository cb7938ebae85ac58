// Stand-in for the Google PAL SDK's NonceManager (com.google.ads.interactivemedia.pal), which no
// registry serves. The nonce is the request's settings, URL-safe Base64 encoded and cut to the
// request's length limit; the playback signals are counted, since no ad service receives them.
package com.google.ads.interactivemedia.pal

import android.util.Base64
import android.view.MotionEvent

class NonceManager internal constructor(request: NonceRequest) {
    val nonce: String = Base64.encodeToString(
        request.settings.entries.joinToString("&") { "${it.key}=${it.value}" }.toByteArray(),
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
    ).let { encoded -> request.nonceLengthLimit?.let { encoded.take(it) } ?: encoded }

    /** Signals sent so far, by name. */
    val signals = linkedMapOf<String, Int>()

    private fun signal(name: String) { signals[name] = (signals[name] ?: 0) + 1 }

    fun sendAdTouch(motionEvent: MotionEvent) = signal("adTouch")
    fun sendAdClick() = signal("adClick")
    fun sendPlaybackStart() = signal("playbackStart")
    fun sendPlaybackEnd() = signal("playbackEnd")
}
