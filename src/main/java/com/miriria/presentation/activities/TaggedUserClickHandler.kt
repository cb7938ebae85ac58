/*
 * Sends a tagged-user click, identified by its user id string, to the activity's
 * onTaggedUserClick; invoke just calls invokeTaggedUserClick.
 */
package com.miriria.presentation.activities

internal class TaggedUserClickHandler(
    private val receiver: VideoDetailActivity,
) : (String) -> Unit {
    fun invokeTaggedUserClick(userId: String) = receiver.onTaggedUserClick(userId)

    override fun invoke(userId: String) {
        invokeTaggedUserClick(userId)
    }
}
