/*
 * What the SDK's home screen does for the fragments it hosts.
 */
package home

interface FeedListener {
    fun openOwnProfile()
}
