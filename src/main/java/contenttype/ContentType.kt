/*
 * The kind of content the creator is started for (intent extra "contentType").
 */
package contenttype

enum class ContentType(val type: String) { TEXT("text"), VIDEO("video") }
