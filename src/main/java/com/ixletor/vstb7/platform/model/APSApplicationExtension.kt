package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Class representing a APS Application Extension for the session.
 * @property inventoryPartnerDomain Inventory partner domain.
 * @property customExtensions Custom extensions map for the APS JSON Application Extension.
 */
@JsonClass(generateAdapter = true)
data class APSApplicationExtension(
    @Json(name = "inventorypartnerdomain")
    val inventoryPartnerDomain: String,
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
