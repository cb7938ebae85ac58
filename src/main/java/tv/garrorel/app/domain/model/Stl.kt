/*
 * Enumerates two styles, Regular and Rounded, each paired with a lowercase string.
 */
package tv.garrorel.app.domain.model

enum class Stl(value: String) {
    Regular("regular"),
    Rounded("rounded")
}
