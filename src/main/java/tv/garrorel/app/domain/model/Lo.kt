/*
 * Defines two constants, each constructed with a lowercase string matching its name.
 */
package tv.garrorel.app.domain.model

enum class Lo(value: String) {
    Banner("banner"),
    Carousal("carousal"),
}
