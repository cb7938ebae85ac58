/*
 * Switches an activity's window into and out of an edge-to-edge presentation with the system bars
 * hidden. SetupImmersiveMode lifts layout limits, stops the decor from fitting system windows and
 * hides bars. RevertImmersiveMode undoes those steps in the same order. Both branch on API level:
 * Android 11 and later use the insets controller, and older releases set the deprecated system UI
 * visibility flags.
 */
package com.ixletor.vstb7.shorts

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Sets up immersive mode for the activity.
 * This lets content draw behind the system bars and hides the navigation bar
 * (below Android 11 the status bar is hidden as well).
 */
internal fun SetupImmersiveMode(activity: Activity) {
    val window = activity.window
    // Passing the same constant as both value and mask sets only this flag and leaves the window's
    // other flags untouched, so the window can extend past the screen insets.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    )

    // Tell the window that it should allow the app to handle insets
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // On API 30 and above only the navigation bar is hidden, so the status bar stays visible
    // there, while the legacy branch hides both. A swipe shows the hidden bar only briefly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Android 11 (API 30) and above
        WindowCompat.getInsetsController(window, window.decorView).let {
            // Configure the behavior of the hidden system bars
            it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // Hide the navigation bar
            it.hide(WindowInsetsCompat.Type.navigationBars())
        }
    } else {
        // Older Android versions
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // Keeps the bars hidden until user interaction
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hides the navigation bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // Hides the status bar
                )
    }
}

/**
 * Reverts immersive mode settings, making status and navigation bars visible again.
 * Call this method when your component or activity is no longer in immersive mode.
 *
 * @param activity The activity instance for which to revert immersive mode settings.
 */
internal fun RevertImmersiveMode(activity: Activity) {
    val window = activity.window

    // Clear the layout flag set by SetupImmersiveMode
    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

    // Allow the window to be fitted within system windows, showing system bars
    WindowCompat.setDecorFitsSystemWindows(window, true)

    // Shows both the status and navigation bars whichever of them were hidden. In the legacy
    // branch the assignment replaces every visibility flag with LAYOUT_STABLE alone, so flags that
    // other code set on the decor view are cleared too.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Android 11 (API 30) and above
        WindowCompat.getInsetsController(window, window.decorView).also { controller ->
            // Show the system bars
            controller.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            // Restore the default behavior for system bars
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        }
    } else {
        // Older Android versions
        @Suppress("DEPRECATION")
        window.decorView.apply {
            // Clear the system UI flags that hide the bars, keeping a stable layout
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}
