/*
 * Steers D-pad focus through a linear list. Left and right move focus one item at a time and
 * scroll that item into view. Up and down fall through to the normal focus search. Focus entering
 * the list is redirected to the first visible item. Moving left from item 0 asks the optional
 * callback to open the navigation menu.
 */
package tv.garrorel.app.presentation.details.presentation

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.presentation.menu.NavigationMenuCallback

class DetailLayoutManager(
    context: Context,
    private val navigationMenuCallback: NavigationMenuCallback? = null
) : LinearLayoutManager(context) {
    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        val position = getPosition(focused)
        when (direction) {
            View.FOCUS_LEFT -> {
                // Leaving the first item to the left opens the navigation menu
                if (position == 0) {
                    navigationMenuCallback?.navMenuToggle(true)
                    // Returning the focused view keeps focus in place while the menu opens.
                    return focused
                } else {
                    scrollToPosition(position - 1)
                    // If the neighbour is not laid out yet this returns null, so the default focus
                    // search takes over.
                    return findViewByPosition(position - 1)
                }
            }

            View.FOCUS_RIGHT -> {
                // At the last item focus stays put; with 5 items, position 4 returns focused.
                if (position == itemCount - 1) {
                    return focused
                } else {
                    scrollToPosition(position + 1)
                    return findViewByPosition(position + 1)
                }
            }

            View.FOCUS_UP -> {
                // Null leaves vertical moves to the default focus search.
                return null
            }

            View.FOCUS_DOWN -> {
                return null
            }

            else -> {
                return super.onInterceptFocusSearch(focused, direction)
            }
        }
    }

    override fun onRequestChildFocus(
        parent: RecyclerView,
        state: RecyclerView.State,
        child: View,
        focused: View?
    ): Boolean {
        // When focus enters the list, move it to the first visible item
        if (!parent.hasFocus()) {
            focused?.let {
                if (getPosition(it) != findFirstVisibleItemPosition()) {
                    findViewByPosition(findFirstVisibleItemPosition())?.apply {
                        // Posting defers the request until the current focus change has finished.
                        post {
                            requestFocus()
                        }
                    }
                }
            }
            // True tells RecyclerView the request was handled, so it does not scroll to the child
            // that was asked for.
            return true
        }
        return super.onRequestChildFocus(parent, state, child, focused)
    }
}
