/*
 * Horizontal layout manager for D-pad navigation that keeps the focused card centred. On a left or
 * right key press it scrolls the neighbouring item to the middle before default focus search runs.
 * A left press on the first item opens the navigation menu, and a right press on the last item is
 * blocked. When focus enters the list from outside, it is moved to the first visible item.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.presentation.menu.NavigationMenuCallback

class CardViewHorizontalLinearLayoutManager(
    context: Context?,
    private val navigationMenuCallback: NavigationMenuCallback
) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

    //below code is for keeping item in center on focus change
    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        when(direction) {
            View.FOCUS_LEFT -> {
                val currentPos = getPosition(focused)
                if(currentPos == 0) {
                    navigationMenuCallback.navMenuToggle(true)
                    // Returning the focused view consumes the search, so focus stays on the first
                    // card while the menu opens.
                    return focused
                } else {
                    // The offset centres the target when it has the focused view's width; for
                    // example a 1920-wide list and a 300-wide card give (1920-300)/2 = 810.
                    scrollToPositionWithOffset(currentPos - 1, (width - focused.width)/2)
                }
            }

            View.FOCUS_RIGHT -> {
                val currentPos = getPosition(focused)
                if(currentPos.plus(1) == itemCount) return focused
                scrollToPositionWithOffset(currentPos.plus(1), (width - focused.width)/2)
            }
        }
        // After the scroll, the default search picks the actual next view to focus.
        return super.onInterceptFocusSearch(focused, direction)
    }

    override fun onRequestChildFocus(parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?): Boolean {
        // This runs only when focus arrives from outside the list, not for moves between cards.
        return if (!parent.hasFocus()) {
            if (focused != null && getPosition(focused) != findFirstVisibleItemPosition()) {
                findViewByPosition(findFirstVisibleItemPosition())?.run {
                    // The request is posted so it runs after the current focus request finishes.
                    // Returning true tells RecyclerView that scrolling for this request is already
                    // handled.
                    post {
                        requestFocus()
                    }
                }
            }
            true
        } else {
            super.onRequestChildFocus(parent, state, child, focused)
        }
    }
}
