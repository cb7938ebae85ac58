/*
 * Connects list pagination to CommentActivity: the loading and last-page checks read the
 * activity's flags, and a load request advances the activity's page counter, shows its progress
 * bar and calls loadPage.
 */
package com.miriria.presentation.activities

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pagination.PaginationScrollListener

private class CommentEndlessScrollListener(
    private val activity: CommentActivity,
    manager: LinearLayoutManager
) : PaginationScrollListener(manager) {

    override fun isLoading(): Boolean {
        return activity.isLoading
    }

    override fun isLastPage(): Boolean {
        return activity.isLastPage
    }

    override fun loadMoreItems() {
        // With currentPage 2 and totalPages 3, page 3 is requested; at 3 of 3 nothing happens.
        if (activity.currentPage < activity.totalPages) {
            // Set before loadPage so isLoading() already reports true while that page is
            // requested.
            activity.isLoading = true
            activity.currentPage += 1
            activity.binding?.progressBar?.visibility = View.VISIBLE
            activity.loadPage()
        }
    }

    override fun onPositionChanged(position: Int) {}
}
