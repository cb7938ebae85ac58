/*
 * Enumerates two skip kinds, each constant paired with a lowercase string.
 */
package tv.garrorel.app.domain.model

enum class SkipMetaDataType(value: String) {
    SkipIntro("skipintro"),
    SkipCredit("skipcredit"),
}
