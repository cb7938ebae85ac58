/*
 * The camera screens run full screen: the system bars are hidden over the activity showing them.
 */
package helpers

import android.app.Activity
import android.content.Context
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

fun Context.applyFullScreen() {
    (this as? Activity)?.window?.let { WindowCompat.getInsetsController(it, it.decorView).hide(WindowInsetsCompat.Type.systemBars()) }
}
