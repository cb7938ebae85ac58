/* Kinds of the home feed's pages: a video, or a video slot that shows a native ad. */
package bp

enum class ViewType(val value: Int) { VideoType(0), NativeAddType(1) }
