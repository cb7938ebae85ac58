/*
 * Item decoration that puts a left offset before every card except the first.
 */
package tv.garrorel.app.presentation.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves itemSpacing pixels between neighbouring cards of a row.
 */
class RecyclerViewSpacingItemDecoration(private val itemSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0, and -1 for a view no longer in the adapter, get no offset.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = itemSpacing
        }
    }
}
