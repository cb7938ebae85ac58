/*
 * The entries of a video's option menu.
 */
package option

enum class FeedOption { REPORT, DOWNLOAD, SAVE, DUET }
