/*
 * Status bar colour and deep links of the SDK's home screens.
 */
package helpers

import android.app.Activity
import androidx.core.content.ContextCompat
import res.R
import uiutils.DeepLinkBuilder

fun updateStatusBar(activity: Activity) {
    @Suppress("DEPRECATION") // the colour the SDK's other screens use
    activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.status_bar)
}

/** This deep-link path under the SDK's deep-link base. */
fun String.withAppContext(appContext: String): String = DeepLinkBuilder.build(this, appContext)
