/*
 * Two keyword constants whose strings differ in case and are not stored.
 */
package tv.garrorel.app.domain.model

enum class Keyword(value:String) {
    Comedy("comedy"),
    Science("Science")
}
