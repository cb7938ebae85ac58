/*
 * Drawing helpers of the password reset screen, over util.AdLayoutIds.
 */
package vp

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.TextView
import util.AdLayoutIds

fun TextView.applyRegularFont() {
    typeface = Typeface.DEFAULT
}

fun Activity.primaryColor(): String = AdLayoutIds.themeColor(this)

fun Context.roundedDrawable(radius: Float): Drawable = AdLayoutIds.roundedBackground(this, radius)
