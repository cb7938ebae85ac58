/*
 * Mutable holder pairing an optional country with an entitlement-play flag that defaults to false.
 */
package tv.garrorel.app.network.model.upi

data class VodCatalogDataClass(
    var country: String? = null,
    var isEntitlementPlay: Boolean = false
)
