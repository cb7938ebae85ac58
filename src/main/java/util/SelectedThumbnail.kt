/*
 * A cover chosen for a post: the frame's file and its time in the video.
 */
package util

data class SelectedThumbnail(val path: String, val timeMs: Long)
