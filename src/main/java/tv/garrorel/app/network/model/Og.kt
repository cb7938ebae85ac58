/*
 * Mutable pair of nullable strings, both null by default.
 */
package tv.garrorel.app.network.model

data class Og(
    var sn: String? = null,
    var ty: String? = null
)
