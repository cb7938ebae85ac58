/*
 * Vertical list layout that steers D-pad focus so it stays inside the menu. A left press keeps
 * focus on the current item. A down press on the last item also keeps focus there. A right press
 * keeps focus too and tells the callback to hide the menu. Every other move falls back to the
 * default focus search.
 */
package tv.garrorel.app.presentation.menu.presenter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import tv.garrorel.app.presentation.menu.NavigationMenuCallback

class MenuVerticalLinearLayoutManager(
    context: Context,
    private val navigationMenuCallback: NavigationMenuCallback
) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        var result: View?
        val currentItemIndex = getPosition(focused)
        when (direction) {
            View.FOCUS_LEFT -> {
                result = focused
            }
            View.FOCUS_RIGHT -> {
                navigationMenuCallback.navMenuToggle(false)
                result = focused
            }
            else -> {
                // Example: with 5 items, index 4 plus 1 equals itemCount, so a down press returns
                // the focused view itself.
                if (currentItemIndex + 1 == itemCount && direction == View.FOCUS_DOWN) {
                    // the last item, preventing to move down
                    result = focused
                } else {
                    result = super.onInterceptFocusSearch(focused, direction)
                }
            }
        }
        return result
    }
}
