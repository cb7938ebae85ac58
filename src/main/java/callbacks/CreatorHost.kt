/*
 * What the square camera screen tells its host activity (CreatorActivity): a busy loader, a recording started
 * or stopped, a gallery video chosen.
 */
package callbacks

interface CreatorHost {
    fun showLoader(show: Boolean)
    fun onRecordingStarted()
    fun onRecordingStopped()
    fun onGalleryVideoSelected(path: String)
}
