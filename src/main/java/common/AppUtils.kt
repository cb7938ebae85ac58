/*
 * Size and keyboard helpers of the SDK's screens.
 */
package common

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object AppUtils {
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    /** Hides the soft keyboard from the focused view of the screen that context is. */
    fun hideKeyboard(context: Context) {
        val view = (context as? Activity)?.currentFocus ?: return
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
