/*
 * Defines two language constants, each built with a lowercase code; value is only a constructor
 * parameter, not a stored property.
 */
package tv.garrorel.app.domain.model

enum class Lang(value: String) {
    En("en"),
    Ta("ta")
}
