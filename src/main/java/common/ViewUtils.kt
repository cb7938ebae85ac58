/*
 * Window and colour helpers of the SDK's screens.
 */
package common

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import res.R

object ViewUtils {
    /** Draws the screen behind the system bars with light or dark bar icons; topView moves below the status bar. */
    fun setupSystemBars(activity: Activity, lightStatusBar: Boolean, lightNavigationBar: Boolean, topView: View) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).apply {
            isAppearanceLightStatusBars = lightStatusBar
            isAppearanceLightNavigationBars = lightNavigationBar
        }
        ViewCompat.setOnApplyWindowInsetsListener(topView) { view, insets ->
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            insets
        }
    }

    /** The SDK's primary colour as #AARRGGBB. */
    fun getThemeColor(context: Context): String = String.format("#%08X", ContextCompat.getColor(context, R.color.miriria_primary))
}
