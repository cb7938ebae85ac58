/*
 * Drawing helpers of the password reset screen, over util.DrawingUtils.
 */
package vp

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.TextView
import util.DrawingUtils

fun TextView.applyRegularFont() {
    // Uses the platform's default typeface; no font file is loaded.
    typeface = Typeface.DEFAULT
}

/**
 * Both helpers hand their arguments unchanged to DrawingUtils.
 */
fun Activity.primaryColor(): String = DrawingUtils.themeColor(this)

fun Context.roundedDrawable(radius: Float): Drawable = DrawingUtils.roundedBackground(this, radius)
