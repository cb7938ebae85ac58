/*
 * Holds two nullable strings, lang and n, with no custom mapping.
 */
package tv.garrorel.app.network.model

data class LocalizedField(
        var lang: String? = null,
        var n: String? = null
)
