/*
 * The kind of media a creator screen hands to its host (CreatorActivity.onMediaSelected).
 */
package media

enum class MediaType { IMAGE }
