/*
 * Lets CommentActivity.onTaggedUserClick be used as a one-argument function value; invoke forwards
 * the user name unchanged.
 */
package com.miriria.presentation.activities

private class TaggedUserClickAdapter(
    private val receiver: CommentActivity
) : (String) -> Unit {
    fun handleTaggedUserClick(userName: String) = receiver.onTaggedUserClick(userName)
    override fun invoke(p1: String) = handleTaggedUserClick(p1)
}
