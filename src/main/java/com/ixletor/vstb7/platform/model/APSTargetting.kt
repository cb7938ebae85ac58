/*
 * Holds the string list read from the JSON key "amznslots".
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSTargetting(
    @Json(name = "amznslots") val slots: List<String>
)
