/*
 * State of a comment edit request.
 */
package state

sealed class EditCommentState {
    object Loading : EditCommentState()

    object Success : EditCommentState()

    class Failure(val error: Throwable) : EditCommentState()
}
