/*
 * Text sizes scaled to the screen's width against the SDK's 360 dp design width.
 */
package common

import android.content.Context

object Dimensions {
    fun scaledTextSize(size: Float, context: Context): Float =
        size * (context.resources.configuration.screenWidthDp.takeIf { it > 0 } ?: 360) / 360f
}
