/*
 * Drawing helpers of the SDK's screens.
 */
package util

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import res.R

object DrawingUtils {
    /** A button background in the SDK's primary colour with the given corner radius. */
    fun roundedBackground(context: Context, radius: Float): Drawable = GradientDrawable().apply {
        cornerRadius = radius
        setColor(ContextCompat.getColor(context, R.color.miriria_primary))
    }

    fun getPrimaryColorHex(context: Context): String = themeColor(context)

    fun getTitleColor(context: Context): String = themeColor(context)

    /** The SDK's primary colour as #AARRGGBB. */
    fun themeColor(context: Context): String =
        String.format("#%08X", ContextCompat.getColor(context, R.color.miriria_primary))

    // creator camera: the record button while recording, the options panel shown and hidden
    fun markRecording(view: View) {
        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.recording_tint))
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }
}

/** The SDK's primary colour as #AARRGGBB. */
fun Context.getPrimaryColor(): String = DrawingUtils.themeColor(this)
