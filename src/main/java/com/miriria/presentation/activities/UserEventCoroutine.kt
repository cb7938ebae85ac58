/*
 * Suspending callback that passes each UserEventState it receives straight to
 * CommentActivity.userEvent.
 */
package com.miriria.presentation.activities

import commentstate.UserEventState

private class UserEventCoroutine(private val activity: CommentActivity) : suspend (UserEventState) -> Unit {
    override suspend fun invoke(scope: UserEventState) {
        activity.userEvent(scope)
    }
}
