/*
 * Keyboard and colour helpers of the SDK's screens.
 */
package utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import res.R

object UiUtils {
    /**
     * Does nothing when no view in the activity has focus, because the keyboard is hidden through
     * the focused view's window token.
     */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The toolbar's text colour as #AARRGGBB. */
    fun getToolbarTextColor(context: Context): String =
        String.format("#%08X", ContextCompat.getColor(context, R.color.miriria_text))

    /**
     * Same shape as util.DrawingUtils.roundedBackground: a GradientDrawable with the given corner
     * radius, filled with the primary colour.
     */
    fun createRoundedDrawable(context: Context, radius: Float) = util.DrawingUtils.roundedBackground(context, radius)

    /**
     * An opaque pure red resource, for example, gives "#FFFF0000", with alpha first.
     */
    fun getPrimaryColorHex(context: Context): String = util.DrawingUtils.themeColor(context)
}
