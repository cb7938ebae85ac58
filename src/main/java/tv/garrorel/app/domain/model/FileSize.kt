package tv.garrorel.app.domain.model

/**
 * Immutable value of three strings and an integer, compared field by field.
 */
data class FileSize(
    val fn: String,
    val fs: Int,
    val ft: String,
    val q: String
)
