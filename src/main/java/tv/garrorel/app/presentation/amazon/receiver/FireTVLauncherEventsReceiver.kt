/*
 * Receives a broadcast and passes its context to FireTVLauncherUtils.broadcastCapabilities,
 * without using the intent.
 */
package tv.garrorel.app.presentation.amazon.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tv.garrorel.app.domain.util.FireTVLauncherUtils

class FireTVLauncherEventsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context is ignored with no broadcast.
        context?.let {
            FireTVLauncherUtils.broadcastCapabilities(it) // Broadcast capabilities
        }
    }
}
