/* The screen's size in pixels, taken once the feed has a context. */
package tp

import android.content.Context

object DisplayHelper {
    var widthPixels = 0
        private set
    var heightPixels = 0
        private set

    fun initialize(context: Context) {
        widthPixels = context.resources.displayMetrics.widthPixels
        heightPixels = context.resources.displayMetrics.heightPixels
    }
}
