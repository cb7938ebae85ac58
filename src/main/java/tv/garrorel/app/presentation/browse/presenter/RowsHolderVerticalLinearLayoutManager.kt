/*
 * A vertical layout manager that moves focus between rows itself. It stores the RecyclerView each
 * time a child asks for focus. On an up or down focus search, it scrolls the next row into place
 * with an offset that centres a row by its height. At the first or last row it returns the focused
 * view, so focus stays where it is. Other vertical scrolling is ignored, because
 * scrollVerticallyBy always returns 0.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.content.Context
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RowsHolderVerticalLinearLayoutManager(private val context: Context) :
    LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
    /**
     * Set in onRequestChildFocus and read in onInterceptFocusSearch. A focus search before any
     * child has asked for focus therefore throws an uninitialized lateinit error.
     */
    private lateinit var mParent: RecyclerView
    override fun onRequestChildFocus(
        parent: RecyclerView,
        state: RecyclerView.State,
        child: View,
        focused: View?,
    ): Boolean {
        mParent = parent
        return super.onRequestChildFocus(parent, state, child, focused)
    }

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        if (direction == View.FOCUS_UP) {
            val focusChildPos = this.getPosition(mParent.focusedChild)
            if (focusChildPos == 0) {
                // First row: keep focus where it is
                return focused

            }
            val views: List<View> = mParent.children.toList()
            // Takes the attached child just above the focused one when the focused child's index
            // is above 1, and otherwise takes the first child. Only its height is used, for the
            // offset.
            val p = if (views.indexOf(mParent.focusedChild) > 1) {
                val listnew = mParent.children.toList()
                listnew[listnew.toList().indexOf(mParent.focusedChild) - 1]
            } else {
                mParent.children.first()
            }
            // Example: a 1080-pixel-tall manager and a 400-pixel row give an offset of 340, which
            // centres that row.
            scrollToPositionWithOffset(focusChildPos - 1, (height - p.height) / 2)
        } else if (direction == View.FOCUS_DOWN) {
            val focusChildPos = this.getPosition(mParent.focusedChild)
            val p = mParent.adapter
            if (p != null && (focusChildPos + 1) == p.itemCount) {
                return focused
            }
            // Moving down, the offset uses the height of the last attached child.
            val l = mParent.getChildAt(mParent.childCount - 1)
            scrollToPositionWithOffset(focusChildPos + 1, (height - l.height) / 2)
        }
        // After scrolling, the default focus search chooses the view that gets focus.
        return super.onInterceptFocusSearch(focused, direction)
    }

    // Ignore vertical scroll requests; rows are positioned via scrollToPositionWithOffset
    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ): Int {
        return 0
    }
}
