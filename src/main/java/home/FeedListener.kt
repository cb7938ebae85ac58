/*
 * What the SDK's home screen does for the fragments it hosts.
 */
package home

interface FeedListener {
    fun openOwnProfile()

    /** The signed-in user may have changed (the header shows them). */
    fun onUserUpdated(userRepository: session.UserRepository)

    fun openDiscover()

    fun openProfile()

    fun openCustomMenu()
}
