package com.ixletor.vstb7.player.audio.browser.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import com.ixletor.vstb7.player.audio.browser.service.AudioContentMediaSessionCallback

/**
 * Broadcast receiver observing player ad break events so that the media session commands
 * can be updated accordingly.
 *
 * @property [mediaSessionCallback] the [AudioContentMediaSessionCallback] instance to be notified
 * of player ad related events.
 */
class PlayerAdEventObserver(val mediaSessionCallback: AudioContentMediaSessionCallback) :
    BroadcastReceiver() {

    /**
     * A null intent and any action other than the two ad-break events are ignored. In both
     * branches the first element of the pair is true; only the second differs: true when a break
     * starts, false when it ends.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mediaSessionCallback.logger.trace { "Received event: ${intent?.action}" }

        intent?.run {
            when (action) {
                AdTrackingEvent.AD_BREAK_STARTED_EVENT.eventType -> {
                    mediaSessionCallback.updatePlayerMediaCommands(
                        isAdPlayback = Pair(
                            first = true,
                            second = true
                        )
                    )
                }


                AdTrackingEvent.AD_BREAK_ENDED_EVENT.eventType -> {
                    mediaSessionCallback.updatePlayerMediaCommands(
                        isAdPlayback = Pair(
                            first = true,
                            second = false
                        )
                    )
                }
            }
        }
    }
}
