package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Container for regulation-related information in APS ad requests.
 *
 * @property extension Regulation extension, sent as "ext"
 * @property customExtensions Custom extensions added to the payload
 */
@JsonClass(generateAdapter = true)
public data class APSRegulation(
    @Json(name = "ext") public val extension: APSRegulationExtension,
    override val customExtensions: Map<String, Any>? = null,
) : APSExtensible
