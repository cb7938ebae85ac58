/*
 * Told by the host when content that a creator screen handed over has been taken on.
 */
package content

interface ContentEventListener {
    fun onContentEvent(path: String?)
}
