/*
 * Window set-up of the SDK's full-screen feeds: content behind the status bar, screen kept on.
 */
package base

import android.app.Activity
import android.view.WindowManager
import androidx.core.view.WindowCompat

object ScreenHelper {
    fun configure(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
