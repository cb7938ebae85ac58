/*
 * The kind of post on the creator's post screen (its "contentType" argument).
 */
package post

enum class PostType(private val value: String) {
    TEXT("text"), VIDEO("video");

    fun getValue(): String = value
}
