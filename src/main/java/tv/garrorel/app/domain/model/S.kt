/*
 * Defines two constants, Large and Regular, each constructed with a lowercase string.
 */
package tv.garrorel.app.domain.model

enum class S(value: String) {
    Large("large"),
    Regular("regular")
}
