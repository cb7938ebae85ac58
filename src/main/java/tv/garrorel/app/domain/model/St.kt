/*
 * Enumerates three states, Archived, Draft and Published, each with a lowercase string.
 */
package tv.garrorel.app.domain.model

enum class St(value: String) {
    Archived("archived"),
    Draft("draft"),
    Published("published")
}
