/*
 * Gives a view a rounded-rectangle outline with 5-pixel corners, reaching 5 pixels past its left
 * and bottom edges.
 */
package tv.garrorel.app.presentation.playback

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

internal class UpNextOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        outline?.setRoundRect(-5, 0, view!!.width, (view.height + 5f).toInt(), 5f)
    }
}
