/*
 * Carries a slot ID under the JSON key slotId, plus optional customExtensions that default to
 * null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSVideoExtension(
    @Json(name = "slotId")
    val slotID: String,
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
