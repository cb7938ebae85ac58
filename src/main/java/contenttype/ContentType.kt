/*
 * The kind of content the creator is started for (intent extra "contentType").
 */
package contenttype

enum class ContentType(val type: String) {
    TEXT("text"), VIDEO("video"), IMAGE("image");

    /** The camera screens' name for the same value. */
    val value: String get() = type
}
