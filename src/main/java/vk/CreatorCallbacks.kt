/*
 * What the vertical camera screen tells its host activity (CreatorActivity): busy while a speed is applied, a
 * recording started, a recorded clip ready, a gallery video chosen.
 */
package vk

interface CreatorCallbacks {
    fun setBusy(busy: Boolean)
    fun onRecordStarted()
    fun onPreviewReady()
    fun onVideoSelected(path: String)
}
