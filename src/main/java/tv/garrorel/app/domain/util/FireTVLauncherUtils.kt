/*
 * Announces this app's capabilities to the Fire TV launcher through an explicit broadcast.
 * broadcastCapabilities asks createFireTVLauncherBroadcastIntent for an intent aimed at the
 * launcher package and capabilities action. That helper calls putAmazonExtras, which adds how to
 * start this app and an optional deep link. Partner id and display name are added last, just
 * before sending.
 */
package tv.garrorel.app.domain.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import timber.log.Timber

object FireTVLauncherUtils {

    private const val PLAY_INTENT_ACTION = "amazon.intent.extra.PLAY_INTENT_ACTION"
    private const val DISPLAY_NAME = "amazon.intent.extra.DISPLAY_NAME"
    private const val PARTNER_ID = "amazon.intent.extra.PARTNER_ID"
    const val DATA_EXTRA_NAME = "amazon.intent.extra.DATA_EXTRA_NAME"

    private const val PLAY_INTENT_CLASS = "amazon.intent.extra.PLAY_INTENT_CLASS"
    private const val PLAY_INTENT_FLAGS = "amazon.intent.extra.PLAY_INTENT_FLAGS"
    private const val PLAY_INTENT_PACKAGE = "amazon.intent.extra.PLAY_INTENT_PACKAGE"

    fun broadcastCapabilities(context: Context, deeplink: String = "") {
        // Only NameNotFoundException is caught; any other exception reaches the caller.
        try {
            val intent = createFireTVLauncherBroadcastIntent(context, deeplink)
            intent.putExtra(PARTNER_ID, "YOUR_PARTNER_ID")
            intent.putExtra(DISPLAY_NAME, "Sample TV")
            context.sendBroadcast(intent)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "Error broadcasting capabilities")
        }

    }

    private fun putAmazonExtras(
        intent: Intent,
        context: Context,
        deeplinkURI: String
    ) {
        val packageManager = context.packageManager
        // Returns null when the app has no launcher activity, and the safe calls then pass a null
        // class name.
        val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)
        val className = launchIntent?.component?.className

        intent.putExtra(PLAY_INTENT_ACTION, Intent.ACTION_VIEW)
        intent.putExtra(PLAY_INTENT_PACKAGE, context.packageName)
        intent.putExtra(PLAY_INTENT_CLASS, className) // Pass the className
        intent.putExtra(
            PLAY_INTENT_FLAGS,
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        )
        // An empty or whitespace-only link, including the default, adds no data extra.
        if (!deeplinkURI.isNullOrEmpty() && deeplinkURI.isNotBlank()) {
            intent.putExtra(DATA_EXTRA_NAME, deeplinkURI)
        }
    }

    private fun createFireTVLauncherBroadcastIntent(
        context: Context,
        deeplinkURI: String = ""
    ): Intent {
        val intent = Intent()
        intent.setPackage("com.amazon.tv.launcher")
        intent.setAction("com.amazon.device.CAPABILITIES")

        putAmazonExtras(intent, context, deeplinkURI)
        return intent
    }

}
