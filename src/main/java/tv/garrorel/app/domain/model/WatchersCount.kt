/*
 * Immutable record whose fields default to zero or empty, so WatchersCount() is valid.
 */
package tv.garrorel.app.domain.model

data class WatchersCount(
    val count: Long = 0,
    val cty: String = "",
    val expiresAt: Long = 0,
    val itemId: String = "",
)
