/*
 * After a pause, updates the comment list around a reply, choosing between two vertical offsets
 * depending on whether a real list position was supplied.
 */
package com.miriria.presentation.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miriria.domain.entities.feed.comment.CommentInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class ScrollToReplyCoroutine(
    private val position: Int,
    private val info: CommentInfo,
    private val activity: CommentActivity,
    private val index: Int,
    private val view: View
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The 500 ms delay suspends and is cancellable, so cancelling the scope first skips
        // everything below.
        delay(500)
        // NO_POSITION is RecyclerView's -1 marker; only a real position is stored on the
        // CommentInfo as scrollToPosition.
        if (position != RecyclerView.NO_POSITION) {
            info.scrollToPosition = position
            activity.adapter?.n(index)
            activity.binding?.recyclerView?.layoutManager?.x1(index)
            // The second argument is the view's bottom edge: y 300.7 truncates to 300, plus height
            // 120 gives 420, whereas the else branch passes only 300.
            activity.binding?.recyclerView?.w1(
                0,
                view.y.toInt() + view.height
            )
        } else {
            activity.binding?.recyclerView?.w1(
                0,
                view.y.toInt()
            )
        }
    }
}
