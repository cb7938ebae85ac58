/*
 * Suspend callback that passes each BlockUserState, together with the userId captured at
 * construction, to the activity's blockCurrentUser.
 */
package com.miriria.presentation.activities

import videodetail.BlockUserState

internal class BlockCurrentUserAction(
    private val activity: VideoDetailActivity,
    private val userId: String,
) : suspend (BlockUserState) -> Unit {
    override suspend operator fun invoke(state: BlockUserState) {
        activity.blockCurrentUser(state, userId)
    }
}
