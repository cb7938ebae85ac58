/*
 * Adapts CommentActivity.blockUser into a suspending callback that pairs each BlockUserState it
 * receives with the user id fixed at construction.
 */
package com.miriria.presentation.activities

import commentstate.BlockUserState

private class BlockCurrentUserCoroutine(
    private val activity: CommentActivity,
    private val userId: String
) : suspend (BlockUserState) -> Unit {
    override suspend fun invoke(scope: BlockUserState) {
        activity.blockUser(scope, userId)
    }
}
