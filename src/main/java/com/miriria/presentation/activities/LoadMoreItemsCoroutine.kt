/*
 * Suspending callback that hands each CommentListState it receives straight to
 * CommentActivity.loadMoreItems.
 */
package com.miriria.presentation.activities

import commentstate.CommentListState

private class LoadMoreItemsCoroutine(private val activity: CommentActivity) : suspend (CommentListState) -> Unit {
    override suspend fun invoke(scope: CommentListState) {
        activity.loadMoreItems(scope)
    }
}
